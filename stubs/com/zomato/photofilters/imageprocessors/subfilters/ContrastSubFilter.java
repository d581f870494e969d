// Stand-in for the photo filter library's contrast step (com.zomato.photofilters), which can't be had here.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Stretches each channel around the middle grey by the contrast factor (1 keeps it). */
public class ContrastSubFilter implements SubFilter {
    public final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return Filter.mapPixels(bitmap, rgb -> {
            for (int i = 0; i < 3; i++) rgb[i] = ((rgb[i] / 255f - 0.5f) * contrast + 0.5f) * 255f;
        });
    }
}
