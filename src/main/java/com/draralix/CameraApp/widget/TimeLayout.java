/*
 * Pairs an endless horizontal wheel with a checkbox to give a time value in wheel radians, where
 * one radian stands for 3000 ms. While the checkbox is checked, the value keeps running from
 * startTime and the wheel is locked. While it is unchecked, the user sets the value by turning the
 * wheel. The checkbox click handler converts between the two modes, and the SettingsPersistable
 * methods keep the wheel angle and the checkbox state in the default shared preferences.
 */
package com.draralix.CameraApp.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.camera.util.settings.SettingsPersistable;

import com.draralix.android.ColorNightVisionEffect.R;

public class TimeLayout extends LinearLayout implements
		SettingsPersistable {

	public Context context;
	public float wheelAngle;
	public long startTime;

	public HorizontalWheelView wheel;
	public CheckBox checkBox;

	public TimeLayout(Context context, AttributeSet as) {
		super(context, as);

		this.context = context;

		final LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewGroup v = (ViewGroup) layoutInflater.inflate(
				R.layout.time_layout, this);

		wheel = (HorizontalWheelView) v.findViewById(R.id.time_WheelView);
		wheel.setOnlyPositiveValues(false);
		wheel.setEndLock(false);
		wheel.setInfinite(true);
		final HorizontalWheelView.WheelListener wheelListener = new HorizontalWheelView.WheelListener() {
			@Override
			public void onWheelMoveStart() {
			}

			@Override
			public void onWheelEndLoop(int direction) {
			}
			@Override
			public void onWheelStopped() {
				saveSettings();
			}

			@Override
			public void onWheelRotated(double angle) {
				// Caches the angle that getTime returns while the checkbox is unchecked.
				wheelAngle = (float) wheel.getRadiansAngle();
			}
		};
		wheel.setRadiansAngle(0);
		wheel.setListener(null);
		wheel.setListener(wheelListener);
		this.wheelAngle = (float) wheel.getRadiansAngle();

		this.checkBox = (CheckBox) v.findViewById(R.id.timeCB);
		this.checkBox.setOnClickListener(null);
		final View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View paramView) {
				if (TimeLayout.this.checkBox.isChecked()) {
					TimeLayout.this.setWheelEnabled(false);
					wheelAngle = (float) TimeLayout.this.wheel
							.getRadiansAngle();
					// Moves the start back so the running time carries on from the wheel: an angle
					// of 2.0 sets startTime to 6000 ms before now.
					TimeLayout.this.startTime = System.currentTimeMillis()
							- (long) (wheelAngle * 3000.0f);
				} else {
					setWheelEnabled(true);
					TimeLayout.this.wheel
							.setRadiansAngle((System.currentTimeMillis() - startTime) / 3000d);
					wheelAngle = (float) TimeLayout.this.wheel
							.getRadiansAngle();
				}
				saveSettings();
			}
		};
		this.checkBox.setOnClickListener(null);
		this.checkBox.setOnClickListener(clickListener);

		loadSettings();

		// The time starts from the loaded wheel angle, whichever state the checkbox is in.
		this.startTime = System.currentTimeMillis() - (long) (wheel.getRadiansAngle() * 3000.0f);
		// Running the handler once applies the loaded checkbox state. If checked, it works out
		// startTime again and locks the wheel. If unchecked, it sets the wheel to the elapsed
		// time, which is about the loaded angle.
		clickListener.onClick(checkBox);
	}

	private void setWheelEnabled(boolean enabled) {
		this.wheel.setEnabled(enabled);
		// The colours follow the checkbox state, not the enabled argument.
		if (checkBox.isChecked()) {
			wheel.setBackground(context
					.getDrawable(R.color.disabled));
			wheel.setNormaColor(Color.GRAY);
			wheel.setActiveColor(Color.GRAY);
		} else {
			wheel.setBackground(context
					.getDrawable(R.color.dark_trans_grey));
			wheel.setNormaColor(Color.WHITE);
			wheel.setActiveColor(Color.WHITE);
		}
	}

	private SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	@Override
	public void saveSettings() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean("time_check_box_pref", checkBox.isChecked());
		editor.putFloat("time_setting_pref",
				(float) wheel.getRadiansAngle());
		editor.apply();
	}

	@Override
	public void resetSettings() {
		wheel.setRadiansAngle(0);
		// This neither saves nor updates startTime; the new state reaches the preferences on the
		// next saveSettings call.
		checkBox.setChecked(true);
	}

	@Override
	public void loadSettings() {
		// Does nothing until both child views have been looked up.
		if ((wheel == null) || (checkBox == null)) {
			return;
		}

		final SharedPreferences prefs = getSharedPreferences();
		double d;
		boolean checked;

		try {
			d = prefs.getFloat("time_setting_pref", 0.0f);
		} catch (Exception E) {
			try {
				// A value stored as a string makes getFloat throw, so the string is parsed
				// instead; anything that cannot be read falls back to 0.
				d = Float.parseFloat(prefs.getString("time_setting_pref",
						"0.0"));
			} catch (Exception E1) {
				d = 0.0f;
			}
		}
		// Keeps the angle below 10π: 40.0 becomes about 8.58. Negative angles stay negative.
		d = d % 31.4159265;
		wheel.setRadiansAngle(d);

		final SharedPreferences prefs2 = getSharedPreferences();
		try {
			checked = prefs2.getBoolean("time_check_box_pref", true);
		} catch (Exception E) {
			try {
				checked = Boolean.parseBoolean(prefs2.getString(
						"time_check_box_pref", "true"));
			} catch (Exception E1) {
				checked = true;
			}
		}
		checkBox.setChecked(checked);
		setWheelEnabled(checkBox.isChecked() ? false : true);
	}

	@Override
	public void onHide() {
	}

	public double getTime() {
		if (checkBox.isChecked()) {
			// Elapsed milliseconds divided by 3000: ten seconds after startTime, this gives about
			// 3.33.
			return (double) (System.currentTimeMillis() - startTime) / 3000d;
		} else {
			return wheelAngle;
		}
	}
}
