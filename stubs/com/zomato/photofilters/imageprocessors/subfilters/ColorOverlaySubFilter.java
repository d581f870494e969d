// Stand-in for the photo filter library's colour overlay step (com.zomato.photofilters), which can't be had here.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Adds depth times each channel's factor (-1..1) to that channel. */
public class ColorOverlaySubFilter implements SubFilter {
    public final int depth;
    public final float red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return Filter.mapPixels(bitmap, rgb -> {
            rgb[0] += depth * red;
            rgb[1] += depth * green;
            rgb[2] += depth * blue;
        });
    }
}
