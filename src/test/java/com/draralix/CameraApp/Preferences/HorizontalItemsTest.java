/*
 * Drives the horizontal item list end to end. It stores a value in the "fx" preferences, binds
 * three items through a callback, loads the selection and then taps rows. Every callback call is
 * recorded in calls, so the test can check the order of selections and lock prompts.
 */
package com.draralix.CameraApp.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.util.AppUtils;
import app.camera.util.prefs.ListItem;

import com.draralix.android.ColorNightVisionEffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorizontalItemsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by every bind in a test, so the entries from later binds are appended after the
     * earlier ones.
     */
    private final List<String> calls = new ArrayList<>();

    private Horizontal_items bind(String stored) {
        SharedPreferences prefs = activity.getSharedPreferences("fx", Context.MODE_PRIVATE);
        prefs.edit().putString("mode", stored).commit();
        // Run before the list is constructed.
        AppUtils.loadDisplayMetrics(activity);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hl_key, "mode")
                .addAttribute(R.attr.hl_prefsName, "fx")
                .addAttribute(R.attr.hl_defaultValue, "green")
                .addAttribute(R.attr.hl_title, "Mode")
                .build();
        Horizontal_items list = new Horizontal_items(activity, attrs);
        List<ListItem> items = new ArrayList<>();
        for (String value : Arrays.asList("color", "green", "gold")) {
            ListItem item = new ListItem(value.toUpperCase(), R.drawable.compass);
            item.value = value;
            items.add(item);
        }
        list.bindItems(items, new ListItem.ItemCallback() {
            public boolean isLocked(ListItem item, int count) {
                // Only the last item, "gold" at position 2 of 3, counts as locked.
                return item.position == count - 1;
            }
            public void selectItem(ListItem item) {
                calls.add("select " + item.value);
            }
            public void showLock(ListItem item) {
                calls.add("lock " + item.value);
            }
        });
        // Loading alone already reports the stored item, which is why calls starts with "select
        // color".
        list.loadFromPreferences();
        return list;
    }

    private ViewGroup rows(Horizontal_items list) {
        // Reaches the row container as the first child of the recycler's first child; the item
        // views are its children.
        return (ViewGroup) ((ViewGroup) list.recyclerView.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void showsItemsSelectsStoredValueAndStoresTaps() {
        Horizontal_items list = bind("color");
        ViewGroup rows = rows(list);
        assertEquals(3, rows.getChildCount());
        assertEquals("GOLD", ((TextView) rows.getChildAt(2).findViewById(R.id.idItemLabel)).getText().toString());
        assertNotNull(((ImageView) rows.getChildAt(2).findViewById(R.id.idItemIcon)).getDrawable());
        assertEquals("color", list.getAdapter().selectedItem.value);
        // valueText shows the selected item's label, not its stored value.
        assertEquals("COLOR", list.valueText.getText().toString());

        rows.getChildAt(1).performClick();
        assertEquals("green", activity.getSharedPreferences("fx", Context.MODE_PRIVATE).getString("mode", null));
        // The rows are looked up again rather than reusing the earlier reference. Tapping the
        // locked "gold" calls showLock instead of selectItem.
        rows(list).getChildAt(2).performClick();
        assertEquals(Arrays.asList("select color", "select green", "lock gold"), calls);

        // "sepia" matches no item, so the selection falls back to hl_defaultValue "green".
        assertEquals("green", bind("sepia").getAdapter().selectedItem.value);
    }
}
