/*
 * A serializable list of named colour swatches, with a static current instance that
 * PaletteInputStream fills from the legacy file.
 */
package app.camera.util;

import java.io.Serializable;
import java.util.ArrayList;

public class Palette implements Serializable
{
	public static Palette current;
	public ArrayList<Palette.Entry> swatches = new ArrayList<>();

	/**
	 * Being an inner class, each entry needs an owning Palette instance.
	 */
	public class Entry implements Serializable
    {
		public String name;
		public int[] colors;

		public Entry( String name ) {
			this.name = name;
			colors = new int[]{0xfffd00ff, 0xfffdff00, 0xff00ff38, 0xff00f9ff, 0xff3c00ff};
		}
		public Entry( String name, int[] colors ) {
			this.name = name;
			this.colors = colors;
		}
	}
}
