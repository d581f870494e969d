/*
 * Tests the looping item preference. It shows the selected item's title, label and icon, and each
 * tap on the image moves to the next item, wrapping from last to first. The new value is stored
 * under the key in the "fx" preferences. A stored value that matches no item falls back to the
 * default.
 */
package com.draralix.CameraApp.Preferences;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import app.camera.util.prefs.ListItem;

import com.draralix.android.ColorNightVisionEffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopItemsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Stores the given value before constructing, so setList selects it. The default is "off" and
     * the items are off, thirds and square.
     */
    private Loop_Items loop(String stored) {
        SharedPreferences prefs = activity.getSharedPreferences("fx", Context.MODE_PRIVATE);
        prefs.edit().putString("grid", stored).commit();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.li_key, "grid")
                .addAttribute(R.attr.li_prefsName, "fx")
                .addAttribute(R.attr.li_defaultValue, "off")
                .addAttribute(R.attr.li_title, "Grid")
                .build();
        Loop_Items loop = new Loop_Items(activity, attrs);
        List<ListItem> items = new ArrayList<>();
        for (String value : new String[]{"off", "thirds", "square"}) {
            ListItem item = new ListItem(value.toUpperCase(), R.drawable.compass);
            item.value = value;
            items.add(item);
        }
        loop.setList(items);
        return loop;
    }

    @Test
    public void tapCyclesWrapsAndStores() {
        Loop_Items loop = loop("thirds");
        assertEquals("Grid", loop.titleText.getText().toString());
        assertEquals("THIRDS", loop.descriptionText.getText().toString());
        assertEquals(R.drawable.compass, Shadows.shadowOf(loop.mainImage.getDrawable()).getCreatedFromResId());

        loop.mainImage.performClick();
        // One tap moves from "thirds" to "square"; a second wraps past the end to "off", which is
        // then stored.
        assertEquals("SQUARE", loop.descriptionText.getText().toString());
        loop.mainImage.performClick();
        assertEquals("off", loop.selectedValue);
        assertEquals("off", activity.getSharedPreferences("fx", Context.MODE_PRIVATE).getString("grid", null));

        // "sepia" is not among the values, so li_defaultValue "off" is shown.
        assertEquals("OFF", loop("sepia").descriptionText.getText().toString());
    }

    @Test
    public void itemsFromResourcesReportEachSelectionToTheirCallback() {
        Loop_Items loop = loop("thirds");
        // Stored after setList, so the list built from the resource arrays selects "Green". The
        // same array serves as labels and values.
        activity.getSharedPreferences("fx", Context.MODE_PRIVATE).edit().putString("grid", "Green").commit();
        List<String> selected = new ArrayList<>();
        loop.setItemsFromResources(activity, R.array.cnv_color_modes, R.array.cnv_color_modes,
                R.array.cnv_color_modes_icons, new ListItem.ItemCallback() {
                    @Override
                    public boolean isLocked(ListItem item, int count) {
                        return false;
                    }

                    @Override
                    public void selectItem(ListItem item) {
                        selected.add(item.value);
                    }

                    @Override
                    public void showLock(ListItem item) {
                    }
                });
        loop.mainImage.performClick();
        // The first entry comes from the selection made while loading, the second from the tap,
        // which advances to the array's next entry.
        assertEquals(List.of("Green", "B&W"), selected);
    }
}
