/*
 * Reads the legacy palettes file by swapping class descriptors: the first one read is replaced by
 * Palette's and the second by Palette.Entry's. At the third it skips fixed header bytes, decodes
 * each palette's name and colours by hand into Palette.current, closes the stream and returns
 * ArrayList's descriptor. Palette.current must be non-null beforehand.
 */
package app.camera.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class PaletteInputStream extends ObjectInputStream {
    public PaletteInputStream( InputStream inputStream ) throws IOException {
        super(inputStream);
    }
    /**
     * Starts at -1 so the pre-increment gives the first descriptor index 0.
     */
    public int descriptorIndex = -1;

    @Override
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
        // The stored descriptor is still read first, so the stream advances past it.
        if(++descriptorIndex == 0) return ObjectStreamClass.lookup(Palette.class);
        if(descriptorIndex == 1) return ObjectStreamClass.lookup(Palette.Entry.class);
        if (descriptorIndex == 2) {
            // legacy ArrayList stream: the palettes are read by hand into Palette.current
            readByte();
            readByte();
            int size = readInt();
            readByte();
            readByte();
            readInt();
            readByte();
            readByte();
            readUTF();
            readLong();
            readByte();
            readShort();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readByte();
            for (int j = 0; j < size; ++j) {
                byte nameTag = readByte();
                String paletteName = "My Palette";
                // A back-reference tag is followed by a four-byte handle, and the name keeps its
                // default; any other tag byte is taken to come just before a UTF string.
                if (nameTag == TC_REFERENCE) {
                    readByte();
                    readByte();
                    readByte();
                    readByte();
                }
                else paletteName = readUTF();
                int skip = j == 0 ? 21 : 8;
                for (int k = 0; k < skip; ++k) readByte();
                // A negative count throws when the array is created, which ends the read.
                short nb = readShort();
                int[] colors = new int[nb];
                int k;
                for (k = 0; k < nb; k++) {
                    colors[k] = readInt();
                }
                Palette.current.swatches.add(Palette.current.new Entry(paletteName, colors));
                for (k = 0; k < 11; k++) {
                    readByte();
                }
            }
            close();
            return ObjectStreamClass.lookup(ArrayList.class);
        }
        return resultClassDescriptor;
    }
}
