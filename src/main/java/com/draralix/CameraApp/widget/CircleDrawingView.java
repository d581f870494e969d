/*
 * Draws a preview of a soft round brush: the constructor reads the radius, feather and opacity
 * from the default shared preferences, and onDraw paints one blurred, nearly black circle from
 * those fields in the centre of the view.
 */
package com.draralix.CameraApp.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

public class CircleDrawingView extends View {

	public int brushFeather, brushOpacity;

	public float brushRadius;

	public Paint paint = null;

	public CircleDrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		try {
			brushRadius = prefs.getFloat("pref_brush_radius", 35.0f);
			brushFeather = prefs.getInt("pref_brush_opacity", 8);
			brushOpacity = prefs.getInt("pref_def_feather", 200);
		} catch (Exception E) {
		}
		// BlurMaskFilter is not drawn on hardware-accelerated canvases, so this view renders in
		// software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public int getBrush_feather() {
		return brushFeather;
	}

	public int getBrush_opacity() {
		return brushOpacity;
	}

	public float getBrush_radius() {
		return brushRadius;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (paint == null) {
			paint = new Paint();
		}
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// brushOpacity becomes the alpha byte of a nearly black colour: 200 formats as "C8", which
		// gives #C8111111. Only values from 0 to 255 format as the two hex digits this needs.
		paint.setColor(Color.parseColor("#"
				+ String.format("%02X", brushOpacity) + "111111"));
		paint.setMaskFilter(new BlurMaskFilter(brushFeather,
				BlurMaskFilter.Blur.NORMAL));
		// The radius scales with the view's width: a radius of 35 in a view 520 pixels wide draws
		// a circle with a radius of 70 pixels.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, (brushRadius * getWidth() / 260), paint);
	}
}
