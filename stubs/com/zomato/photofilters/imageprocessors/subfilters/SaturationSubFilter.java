// Stand-in for the photo filter library's saturation step (com.zomato.photofilters), which can't be had here.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;

/** Scales each pixel's HSL saturation by the level (1 keeps it). */
public class SaturationSubFilter implements SubFilter {
    public final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return Filter.mapPixels(bitmap, rgb -> {
            float r = rgb[0] / 255f, g = rgb[1] / 255f, b = rgb[2] / 255f;
            float max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
            float l = (max + min) / 2, d = max - min;
            if (d == 0) return;
            float s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            float hue;
            if (max == r) hue = (g - b) / d + (g < b ? 6 : 0);
            else if (max == g) hue = (b - r) / d + 2;
            else hue = (r - g) / d + 4;
            hue /= 6;
            s = Math.min(1f, Math.max(0f, s * level));
            float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
            float p = 2 * l - q;
            rgb[0] = 255 * hueToChannel(p, q, hue + 1f / 3);
            rgb[1] = 255 * hueToChannel(p, q, hue);
            rgb[2] = 255 * hueToChannel(p, q, hue - 1f / 3);
        });
    }

    public static float hueToChannel(float p, float q, float t) {
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1f / 6) return p + (q - p) * 6 * t;
        if (t < 1f / 2) return q;
        if (t < 2f / 3) return p + (q - p) * (2f / 3 - t) * 6;
        return p;
    }
}
