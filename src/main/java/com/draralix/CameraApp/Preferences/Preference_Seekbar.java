/*
 * Wraps a SeekBar in a titled row that edits one integer preference. The bar runs from 0 to max -
 * min, and every conversion between bar position and value adds or subtracts min. setValue is the
 * one path that applies the lock, scales by multiplier, rewrites the title, notifies notifyApp and
 * moves the bar. Values reach it from the bar (onProgressChanged), from storage (loadFromPrefs,
 * setKey) or from resetToDefault. The last value is written back to SharedPreferences only when a
 * touch drag ends.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.camera.util.settings.SettingsPersistable;

import app.analytics.core.Analytics;

import com.draralix.android.ColorNightVisionEffect.R;

public class Preference_Seekbar
        extends LinearLayout
        implements SeekBar.OnSeekBarChangeListener, SettingsPersistable {
    public Button lockBtn;
    public TextView titleView;
    public SeekBar bar;

    /**
     * Optional; when set, it receives the scaled value on every setValue call, including repeats
     * of the same value.
     */
    public OnValueChangedListener notifyApp = null;

    public int max;
    public int min;
    public String title;
    public String key;
    public boolean locked;
    /**
     * Last unscaled value passed through setValue, and the value onStopTrackingTouch persists;
     * starting at -1 makes the first setValue always move the bar.
     */
    public int lastValue;
    /**
     * Scaled value, value * multiplier, as shown in the title and sent to notifyApp.
     */
    public float progress;
    public int defaultValue;
    public float multiplier;
    /**
     * Name of the SharedPreferences file; null selects the default preferences in
     * getSharedPreferences.
     */
    public String prefsName;

    public interface OnValueChangedListener {
        void onValueChanged(float value);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Shifts the bar position back into the value range: with min 10, position 5 becomes value
        // 15.
        this.setValue(i + min);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            // Saves lastValue rather than the raw bar position, so a locked preference stores its
            // default; apply writes asynchronously.
            editor.putInt(this.getKey(), lastValue);
            editor.apply();
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public Preference_Seekbar(Context context, AttributeSet set) {
        super(context, set);
        this.max = 100;
        this.min = 0;
        this.title = "";
        this.key = "";
        this.locked = false;
        this.lastValue = -1;
        this.defaultValue = 0;
        this.multiplier = 1.0f;

        // The values set above are only fallbacks for absent attributes; an absent string
        // attribute reads as null, so key, prefsName and title can end up null.
        TypedArray ta = context.getTheme().obtainStyledAttributes(set, R.styleable.SettingsPreferences, 0, 0);
        try {
            this.key = ta.getString(4);
            this.prefsName = ta.getString(9);
            this.max = ta.getInteger(5, 100);
            this.min = ta.getInteger(7, 0);
            this.locked = ta.getBoolean(3, false);
            this.defaultValue = ta.getInteger(8, 0);
            this.title = ta.getString(12);
        } finally {
            ta.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.prefs_seekbar, this);
        titleView = root.findViewById(R.id.title);
        titleView.setText(this.getTitle());
        TextView valueText = root.findViewById(R.id.valuetext);
        bar = root.findViewById(R.id.seekbar);
        // The listener is attached before setMax and setProgress, so the initial position change
        // already runs through setValue; when defaultValue equals min the position stays 0, no
        // callback fires and the title shows the bare title text.
        bar.setOnSeekBarChangeListener(this);
        // the bar runs from 0, values are offset by min
        bar.setMax(this.max - this.min);
        // Example: default 30 with min 10 puts the thumb at position 20.
        bar.setProgress(this.defaultValue - this.min);

        lockBtn = root.findViewById(R.id.LockButton);
        lockBtn.setVisibility(this.locked ? View.VISIBLE : View.GONE);

    }

    /**
     * Changing the range moves the thumb back to the default, not to the current value; before
     * inflation, when bar is null, only the fields change.
     */
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        if (bar != null) {
            bar.setMax(max - min);
            bar.setProgress(defaultValue - this.min);
        }
    }

    @Override
    public void resetToDefault() {
        // Goes through setValue, so the title and listener update, but nothing is written to
        // preferences until a drag ends.
        setValue(this.defaultValue);
    }

    @Override
    public void loadFromPrefs() {
        int value = this.defaultValue;
        try {
            // getInt throws when the key holds a value of another type, which is why the read is
            // guarded.
            value = getSharedPreferences().getInt(this.key, this.defaultValue);
        } catch (Exception e) {
            // falls back to the default value
        }
        setValue(value);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onFinish() {

    }

    public SeekBar getBar() {
        return bar;
    }

    public int getBarValue() {
        // Inverse of the min offset used by setBarValue.
        return bar.getProgress() + this.min;
    }

    public int getDefault() {
        return this.defaultValue;
    }

    public Button getLockBtn() {
        return lockBtn;
    }


    public float getMultiplier() {
        return multiplier;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setBarValue(int v) {
        // SeekBar clamps the position to 0..max-min, so out-of-range values land on an end; a
        // changed position calls back into setValue through onProgressChanged.
        if(bar != null) bar.setProgress(v - this.min);
    }

    public void setDefault(int v) {
        this.defaultValue = v;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (bar != null) bar.setEnabled(enabled);
    }

    public void setKey(String key) {
        // Switching the key reloads at once from the new key, the same way loadFromPrefs does, and
        // pushes the result through setValue.
        this.key = key;
        // load
        int value = defaultValue;
        try {
            value = getSharedPreferences().getInt(this.key, this.defaultValue);
        } catch (Exception e) {
            // falls back to the default value
        }
        setValue(value);
    }

    private SharedPreferences getSharedPreferences() {
        if (this.prefsName == null) {
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        } else {
            return getContext().getSharedPreferences(
                    prefsName, Context.MODE_PRIVATE);
        }
    }

    private String getKey() {
        return key;
    }

    /**
     * Only toggles the lock button; the shown value is forced to the default from the next
     * setValue call on.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        if (lockBtn != null) {
            lockBtn.setVisibility(locked ? View.VISIBLE : View.GONE);
        }
    }

    public void setMultiplier(float m) {
        // Takes effect on the next setValue; the title is not redrawn here.
        this.multiplier = m;
    }

    public void setNotifyApp(OnValueChangedListener notifyApp) {
        this.notifyApp = notifyApp;
    }

    private String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleVisible(int visible) {
        // Expects a View visibility constant such as View.VISIBLE or View.GONE.
        titleView.setVisibility(visible);
    }

    public void setValue(int value) {
        // a locked preference always keeps its default
        if (this.locked) {
            value = defaultValue;
        }
        // Example: value 15 with multiplier 0.1 gives 1.5 and the float title format; with
        // multiplier 1 it gives 15.0, which equals its int cast, so the int format is used.
        this.progress = value * multiplier;
        String name = this.progress == (int) this.progress ?
                getContext().getString(R.string.pref_title_int, title, (int) this.progress) :
                getContext().getString(R.string.pref_title_float, title, this.progress);
        if (titleView != null) {
            titleView.setText(name);
        }
        if (notifyApp != null) {
            notifyApp.onValueChanged(this.progress);
        }
        // Ends the loop setBarValue -> onProgressChanged -> setValue: the re-entrant call finds
        // lastValue already equal and returns before moving the bar again.
        if (this.lastValue == value) return;
        this.lastValue = value;
        this.setBarValue(value);
    }


}
