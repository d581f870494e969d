/*
 * Pins the positions of the custom attributes within their styleable arrays. The widgets read
 * their attributes by fixed index, so adding, removing or renaming an attribute that shifts these
 * positions would otherwise make a widget read the wrong value without any error.
 */
package com.draralix.CameraApp.Preferences;

import static org.junit.Assert.assertEquals;

import com.draralix.android.ColorNightVisionEffect.R;

import org.junit.Test;

/** The widgets read their attributes by fixed index. */
public class PreferenceStyleablesTest {
    @Test
    public void indicesLandOnTheirAttributes() {
        // Only the indices the checkbox reads are pinned; positions 0, 1, 2 and 4 hold its other
        // attributes.
        assertEquals(3, R.styleable.CustomCheckBox_cb_isChecked);
        assertEquals(5, R.styleable.CustomCheckBox_cb_key);
        assertEquals(6, R.styleable.CustomCheckBox_cb_prefsName);
        assertEquals(0, R.styleable.CustomHorizontalList_hl_defaultValue);
        assertEquals(1, R.styleable.CustomHorizontalList_hl_itemHeight);
        assertEquals(2, R.styleable.CustomHorizontalList_hl_itemWidth);
        assertEquals(3, R.styleable.CustomHorizontalList_hl_itemsIconSize);
        assertEquals(4, R.styleable.CustomHorizontalList_hl_key);
        assertEquals(5, R.styleable.CustomHorizontalList_hl_prefsName);
        assertEquals(6, R.styleable.CustomHorizontalList_hl_title);
        assertEquals(0, R.styleable.CustomLoopItems_li_defaultValue);
        assertEquals(1, R.styleable.CustomLoopItems_li_key);
        assertEquals(2, R.styleable.CustomLoopItems_li_prefsName);
        assertEquals(3, R.styleable.CustomLoopItems_li_title);
    }
}
