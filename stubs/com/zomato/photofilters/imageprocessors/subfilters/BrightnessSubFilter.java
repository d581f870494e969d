// Stand-in for the photo filter library's brightness step (com.zomato.photofilters), which can't be had here.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Adds the value to each colour channel. */
public class BrightnessSubFilter implements SubFilter {
    public final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return Filter.mapPixels(bitmap, rgb -> {
            for (int i = 0; i < 3; i++) rgb[i] += brightness;
        });
    }
}
