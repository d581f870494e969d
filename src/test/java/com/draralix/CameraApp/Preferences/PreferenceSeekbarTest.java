/*
 * Checks the seek bar preference: how its attributes map to fields, how the title formats the
 * value under a multiplier, that a locked bar ignores new values, and that a value stored when a
 * drag ends is read back by a fresh instance.
 */
package com.draralix.CameraApp.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.draralix.android.ColorNightVisionEffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSeekbarTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Range 10 to 50 with default 20, stored under "gain" in the "effect" file.
     */
    private Preference_Seekbar inflate(boolean locked) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sb_key, "gain")
                .addAttribute(R.attr.sb_prefsName, "effect")
                .addAttribute(R.attr.sb_max, "50")
                .addAttribute(R.attr.sb_min, "10")
                .addAttribute(R.attr.sb_prefDefault, "20")
                .addAttribute(R.attr.sb_isLocked, String.valueOf(locked))
                .addAttribute(R.attr.sb_title, "Gain")
                .build();
        return new Preference_Seekbar(activity, attrs);
    }

    @Test
    public void attributesLandOnTheirFields() {
        Preference_Seekbar bar = inflate(false);
        assertEquals("gain", bar.key);
        assertEquals("effect", bar.prefsName);
        assertEquals(50, bar.max);
        assertEquals(10, bar.min);
        assertEquals(20, bar.defaultValue);
        assertFalse(bar.locked);
        assertEquals("Gain", bar.title);
        // The underlying bar's maximum is the span, 50 - 10 = 40, while getBarValue reports the
        // value itself, 20.
        assertEquals(40, bar.getBar().getMax());
        assertEquals(20, bar.getBarValue());
        assertEquals(View.GONE, bar.getLockBtn().getVisibility());
    }

    @Test
    public void titleShowsIntAndFloatValues() {
        Preference_Seekbar bar = inflate(false);
        bar.setRange(0, 200);
        assertEquals(200, bar.getBar().getMax());
        bar.setValue(30);
        assertEquals("Gain: 30", bar.titleView.getText().toString());
        assertEquals(30, bar.getBarValue());
        // With multiplier 0.5, a value of 5 shows as 2.5 and 4 shows as 2, with no decimal part
        // when the result is whole.
        bar.setMultiplier(0.5f);
        bar.setValue(5);
        assertEquals("Gain: 2.5", bar.titleView.getText().toString());
        bar.setValue(4);
        assertEquals("Gain: 2", bar.titleView.getText().toString());
    }

    @Test
    public void lockedBarKeepsItsDefault() {
        Preference_Seekbar bar = inflate(true);
        assertTrue(bar.locked);
        assertEquals(View.VISIBLE, bar.getLockBtn().getVisibility());
        // Locked, the value stays at its default of 20 instead of 45.
        bar.setValue(45);
        assertEquals(20, (int) bar.getProgress());
        assertEquals(20, bar.getBarValue());
    }

    @Test
    public void valueStoredOnReleaseIsLoadedBack() {
        Preference_Seekbar bar = inflate(false);
        bar.setValue(37);
        // Storing happens when the touch ends, so the release is simulated directly.
        bar.onStopTrackingTouch(bar.getBar());
        assertEquals(37, activity.getSharedPreferences("effect", Context.MODE_PRIVATE).getInt("gain", -1));

        Preference_Seekbar again = inflate(false);
        // The new instance starts at the default of 20 until loadFromPrefs reads back the stored
        // 37.
        again.loadFromPrefs();
        assertEquals(37, again.getBarValue());
        assertEquals("Gain: 37", again.titleView.getText().toString());
    }
}
