// Stand-in for the photo filter library's contrast step (minified name), which can't be had here.
package c.k.a.a.c;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Stretches each channel around the middle grey by the contrast factor (1 keeps it). */
public class d_2 implements SubFilter {
    public final float contrast;

    public d_2(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return Filter.mapPixels(bitmap, rgb -> {
            for (int i = 0; i < 3; i++) rgb[i] = ((rgb[i] / 255f - 0.5f) * contrast + 0.5f) * 255f;
        });
    }
}
