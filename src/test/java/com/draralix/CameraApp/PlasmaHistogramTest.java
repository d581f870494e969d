/*
 * Checks the native per-tile luminance bounds from CnvEffect. Each tile is filled with known
 * values, once from a YUV frame buffer and once from an ARGB bitmap, and the low and high arrays
 * are read back.
 */
package com.draralix.CameraApp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The effect's native histogram (libplasma, built from src/main/cpp). */
@RunWith(RobolectricTestRunner.class)
public class PlasmaHistogramTest {
    @Test
    public void frameHistogramBoundsEachTile() {
        int w = 64, h = 64;
        // Sized as a 4:2:0 frame: w*h luma bytes, then half as many chroma bytes, which stay zero.
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v;
                // The top tiles ramp over 20 levels. Left gives 10 + x*20/32, from 10 at x=0 to 29
                // at x=31 (620/32 truncates to 19); right gives 200 to 219.
                if (y < 32) v = x < 32 ? 10 + x * 20 / 32 : 200 + (x - 32) * 20 / 32;
                else v = x < 32 ? 128 : ((y - 32) * 32 + (x - 32)) / 4;
                yuv[y * w + x] = (byte) v;
            }
        }
        int[] low = new int[64], high = new int[64];
        CnvEffect.frameHistogram(yuv, w, h, 2, low, high);
        // Tile (tx, ty) at tx + 2 * ty, rows counted from the top.
        assertEquals(10, low[0]);
        assertEquals(29, high[0]);
        assertEquals(200, low[1]);
        assertEquals(219, high[1]);
        // A flat tile of 128 is expected to report low 128 and high 129.
        assertEquals(128, low[2]);
        assertEquals(129, high[2]);
        // The bottom-right ramp spans 0 to 255 ((31*32+31)/4 = 255), yet the expected bounds are 5
        // and 250 within 1, so a tile's raw extremes are not its bounds.
        assertEquals(5, low[3], 1);
        assertEquals(250, high[3], 1);
    }

    @Test
    public void bitmapHistogramReadsTheLuminance() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) bitmap.setPixel(x, y, x < 10 ? Color.rgb(50, 50, 50) : Color.WHITE);
        }
        int[] low = new int[64], high = new int[64];
        // With 2 tiles per side, the 20x10 bitmap gives tiles 0 and 2 all gray 50 and tile 1 all
        // white.
        CnvEffect.bitmapHistogram(bitmap, 20, 10, 2, low, high);
        assertEquals(50, low[0]);
        assertEquals(50, low[2]);
        assertEquals(254, low[1]);
        assertEquals(255, high[1]);
    }
}
