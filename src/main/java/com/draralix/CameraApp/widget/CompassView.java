/*
 * Shows a compass dial image turned to a bearing. onMeasure records the view's size and rescales
 * the bitmap to it. setBearing stores a new bearing and asks for a redraw. onDraw turns the bitmap
 * about its own centre and then moves it to the centre of the view.
 */
package com.draralix.CameraApp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draralix.android.ColorNightVisionEffect.R;

public class CompassView extends View {
	public static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Bitmap compassBitmap;
	public Matrix matrix;
	public double bearing;
	public int viewWidth;
	public int viewHeight;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewHeight = viewWidth = 0;
		this.matrix = new Matrix();
		this.compassBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.compass);
	}

	@Override
	public void onDraw(Canvas canvas) {
		final int bitmapCenterW = compassBitmap.getWidth() / 2;
		final int bitmapCenterH = compassBitmap.getHeight() / 2;

		final int centerW = viewWidth / 2;
		final int centerH = viewHeight / 2;

		// The dial turns against the bearing, cut to whole degrees: a bearing of 90.7 gives 269,
		// which is a turn of 91 degrees counter-clockwise.
		final int b = (int) (360 - bearing);
		matrix.reset();
		matrix.setRotate(b, bitmapCenterW, bitmapCenterH);
		matrix.postTranslate(centerW - bitmapCenterW,
				centerH - bitmapCenterH);
		canvas.drawBitmap(compassBitmap, matrix, bitmapPaint);
	}

	@Override
	public void onMeasure(int wMS, int hMS) {
		super.onMeasure(wMS, hMS);
		viewWidth = MeasureSpec.getSize(wMS);
		viewHeight = MeasureSpec.getSize(hMS);
		setMeasuredDimension(viewWidth, viewHeight);
		// Each measure pass replaces the bitmap with one scaled from the current bitmap to the
		// full size of the view, so the dial fills the view.
		compassBitmap = Bitmap.createScaledBitmap(compassBitmap, viewWidth,
				viewHeight, true);
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
		invalidate();
	}
}
