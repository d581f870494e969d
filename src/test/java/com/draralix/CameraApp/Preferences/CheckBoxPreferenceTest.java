/*
 * Checks that the checkbox preference starts from the value stored under its key. Each click
 * writes the toggled value back, to the named preferences file when cb_prefsName is given, or to
 * the default shared preferences otherwise.
 */
package com.draralix.CameraApp.Preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.draralix.android.ColorNightVisionEffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxPreferenceTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds the box from hand-made attributes with key "vr" and cb_isChecked false. Passing null
     * leaves out cb_prefsName.
     */
    private CheckBoxPreference inflate(String prefsName) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cb_key, "vr")
                .addAttribute(R.attr.cb_isChecked, "false");
        if (prefsName != null) attrs.addAttribute(R.attr.cb_prefsName, prefsName);
        CheckBoxPreference box = new CheckBoxPreference(activity, attrs.build());
        // Called by hand because the box is constructed directly rather than inflated from a
        // layout.
        box.onFinishInflate();
        return box;
    }

    @Test
    public void loadsStoredValueAndStoresToggles() {
        activity.getSharedPreferences("cam", Context.MODE_PRIVATE).edit().putBoolean("vr", true).commit();
        // The stored true overrides the false from cb_isChecked.
        CheckBoxPreference box = inflate("cam");
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(activity.getSharedPreferences("cam", Context.MODE_PRIVATE).getBoolean("vr", true));

        // No file is named and nothing is stored in the default preferences, so the attribute's
        // false applies and a click stores true there.
        CheckBoxPreference plain = inflate(null);
        assertFalse(plain.isChecked());
        plain.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("vr", false));
    }
}
