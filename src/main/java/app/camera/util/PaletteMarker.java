/*
 * Declares an empty interface with no methods or constants.
 */
package app.camera.util;

public interface PaletteMarker { }
