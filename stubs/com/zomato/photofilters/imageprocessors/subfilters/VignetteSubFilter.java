// Stand-in for the photo filter library's vignette step (com.zomato.photofilters), which can't be had here.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.zomato.photofilters.imageprocessors.SubFilter;

/** Darkens the edges: a radial gradient, clear in the centre and black at the rim, drawn with the given alpha. */
public class VignetteSubFilter implements SubFilter {
    public final Context context;
    public final int alpha;

    public VignetteSubFilter(Context context, int alpha) {
        this.context = context;
        this.alpha = alpha;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        float radius = (float) Math.hypot(w / 2.0, h / 2.0);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(w / 2f, h / 2f, radius,
                new int[] {Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK},
                new float[] {0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        paint.setAlpha(alpha);
        new Canvas(bitmap).drawRect(0, 0, w, h, paint);
        return bitmap;
    }
}
