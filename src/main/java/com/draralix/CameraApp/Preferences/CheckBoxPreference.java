/*
 * A checkbox that keeps its state as a boolean under key in SharedPreferences, either in the file
 * named by prefsName or in the default file when that name is null. A click reports the new state
 * to the listener and saves it. loadFromPreferences and refresh read the stored value, using the
 * current state as the fallback, then show it and notify the listener. onFinishInflate does the
 * same without notifying.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.analytics.core.Analytics;
import app.camera.util.prefs.PreferenceView;
import com.draralix.android.ColorNightVisionEffect.R;

public class CheckBoxPreference extends AppCompatCheckBox
        implements CompoundButton.OnCheckedChangeListener, PreferenceView {

    /**
     * Receives the checkbox value when it is toggled or reloaded.
     */
    public interface CheckedListener {
        void onToggled(boolean newValue);
    }

    public CheckedListener checkedCallback = null;

    public boolean checked;
    public String key;
    public String prefsName;

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index from the CustomCheckBox styleable; the starting state
        // defaults to unchecked.
        TypedArray a =
                context.getTheme()
                        .obtainStyledAttributes(attrs, R.styleable.CustomCheckBox, 0, 0);
        try {
            checked = a.getBoolean(3,  false);
            key = a.getString(5);
            prefsName = a.getString(6);
        } finally {
            a.recycle();
        }

        // click in any part of this item value should be changed
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CompoundButton toggles before its click listener runs, so isChecked here
                // already gives the new state.
                CheckBox cb = (CheckBox)view;
                boolean checked = cb.isChecked();
                if (checkedCallback != null) {
                    checkedCallback.onToggled(checked);
                }
                saveValue(checked);
            }
        });
    }

    private SharedPreferences getSharedPreferences() {
        if (prefsName == null) {
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        } else {
            return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    @Override
    public void resetToDefault() {

    }

    @Override
    public void loadFromPreferences() {
        checked = loadValue(checked);
        setChecked(checked);
        if (checkedCallback!=null) checkedCallback.onToggled(checked);
    }

    @Override
    public void refresh() {
        checked = loadValue(checked);
        setChecked(checked);
        if (checkedCallback!=null) checkedCallback.onToggled(checked);
    }

    /**
     * Returns def when the key is missing. If the key holds a non-boolean value, getBoolean throws
     * and the value is read as a string and parsed, so a stored "false" gives false and any text
     * other than "true" in any case also gives false; if that read fails too, def is returned.
     */
    public final boolean loadValue(boolean def) {
        SharedPreferences sp = getSharedPreferences();
        boolean value = def;
        try {
            value = sp.getBoolean(key, value);
        }
        catch (Exception e) {
            try {
                value = Boolean.parseBoolean(sp.getString(key, "true"));
            }
            catch (Exception e2){}
        }
        return value;
    }

    /**
     * Writes asynchronously through apply; a failure is logged and the box keeps its displayed
     * state.
     */
    public void saveValue(boolean value) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        checked = loadValue(checked);
        // The change listener is installed before setChecked, but its handler does nothing, so the
        // stored value is only shown and no callback runs.
        setOnCheckedChangeListener(this);
        setChecked(checked);
    }

    public void setCheckboxCallback(CheckedListener checkedCallback) {
        this.checkedCallback = checkedCallback;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // intentionally not implemented
    }

    @Override
    public void initialize() {
    }

    public void setKey(String key) {
        this.key = key;
    }
}
