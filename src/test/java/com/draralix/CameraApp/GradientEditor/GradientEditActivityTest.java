/*
 * Robolectric tests for the palette editor: they open GradientEditActivity, act on its palette
 * list, stop list, buttons and dialogs, and check both what is on screen (name field, stop rows,
 * preview colours) and the palettes stored through DefaultSettings. Opening a second activity
 * within a test shows what the first one saved. openWithTwo stores two palettes before opening.
 * Stop rows are found by walking the drag list's view tree for item_layout views, and confirm
 * presses the latest alert's positive button and idles the main looper.
 */
package com.draralix.CameraApp.GradientEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import app.camera.util.DefaultSettings;
import app.camera.util.Palette;
import app.camera.util.store.FeatureFlags;
import app.camera.util.store.Product;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import palette.editor.ColorStopAdapter;

import com.draralix.android.ColorNightVisionEffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GradientEditActivityTest {
    /**
     * Four opaque ARGB stops for the Night palette: black, red, green, blue.
     */
    private static final int[] NIGHT = {0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
    /**
     * The colours a fresh Entry starts with; the Day palette and a fresh install are both expected
     * to show these.
     */
    private static final int[] DEFAULT = new Palette().new Entry("").colors;

    private final Context app = RuntimeEnvironment.getApplication();

    private GradientEditActivity open() {
        return Robolectric.buildActivity(GradientEditActivity.class).setup().get();
    }

    private GradientEditActivity openWithTwo() {
        Palette saved = new Palette();
        // A copy is passed, so NIGHT stays unchanged whatever the stored palette does with its
        // array.
        saved.swatches.add(saved.new Entry("Night", NIGHT.clone()));
        saved.swatches.add(saved.new Entry("Day"));
        // Stored before open(), so the activity loads both palettes with Night selected first.
        new DefaultSettings(null).savePalette(app, saved);
        return open();
    }

    private static ColorStopAdapter stops(GradientEditActivity editor) {
        return (ColorStopAdapter) editor.editorFragment.getStopAdapter();
    }

    private static int[] preview(GradientEditActivity editor) {
        return ((GradientDrawable) editor.editorFragment.gradientPreview.getDrawable()).getColors();
    }

    private static List<View> rows(GradientEditActivity editor) {
        List<View> rows = new ArrayList<>();
        collect(editor.editorFragment.dragListView.getRecyclerView(), rows);
        return rows;
    }

    private static void collect(View view, List<View> rows) {
        // Collects every view with id item_layout, depth first, without looking inside a matched
        // row.
        if (view.getId() == R.id.item_layout) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(GradientEditActivity editor) {
        return editor.editorFragment.nameInput.getText().toString();
    }

    @Test
    public void opensWithTheDefaultPaletteOnAFreshInstall() {
        GradientEditActivity editor = open();
        // A fresh install shows one palette named Default, five stop rows and a preview equal to a
        // fresh Entry's colours.
        assertEquals(1, editor.paletteList.getAdapter().items.size());
        assertEquals("Default", name(editor));
        assertEquals(5, rows(editor).size());
        assertArrayEquals(DEFAULT, preview(editor));

        // A saved set with no palettes opens the same way.
        new DefaultSettings(null).savePalette(app, new Palette());
        assertEquals("Default", name(open()));
    }

    @Test
    public void selectingAPaletteLoadsIt() {
        GradientEditActivity editor = openWithTwo();
        assertEquals("Night", name(editor));
        ArrayList<View> found = new ArrayList<>();
        editor.paletteList.findViewsWithText(found, "Day", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        assertEquals(1, editor.selectedIndex);
        assertEquals("Day", name(editor));
        assertArrayEquals(DEFAULT, stops(editor).getColors());
    }

    @Test
    public void addPaletteIsRefusedWithoutTheFullVersionAndSavedWithIt() {
        GradientEditActivity editor = open();
        // Without a purchased full.version product the add is refused with a toast and the count
        // stays at one.
        editor.addGradient(null);
        assertEquals(1, editor.palettes.swatches.size());
        assertEquals("With the free version you can have only one extra palette", ShadowToast.getTextOfLatestToast());

        Product full = new Product("full.version");
        full.purchased = true;
        FeatureFlags.getInstance().products.add(full);
        // Removed in finally, so the purchase cannot leak into later tests even if addGradient
        // throws.
        try {
            editor.addGradient(null);
        } finally {
            FeatureFlags.getInstance().products.remove(full);
        }
        // The new palette goes in at index 0, is selected, and the two-palette set is saved at
        // once.
        assertEquals("My Palette", editor.palettes.swatches.get(0).name);
        assertEquals("My Palette", name(editor));
        assertEquals(2, editor.paletteList.getAdapter().items.size());
        assertEquals(2, new DefaultSettings(null).loadPalette(app).swatches.size());
    }

    @Test
    public void tapOnAStopPicksItsColour() {
        GradientEditActivity editor = openWithTwo();
        rows(editor).get(1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is the second fragment in the manager; after confirming, the count drops back
        // to one.
        ColorPickerDialog picker = (ColorPickerDialog) editor.getSupportFragmentManager().fragments.get(1);
        // The hex field shows the tapped stop as aarrggbb: stop 1 of Night is 0xFFFF0000.
        assertEquals("ffff0000", picker.hexInput.getText().toString());

        // Alpha 0x80 checks that the picker keeps transparency as well as the colour.
        picker.hexInput.setText("80123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0x80123456, stops(editor).getColors()[1]);
        assertEquals(0x80123456, preview(editor)[1]);
        assertTrue(stops(editor).modified);
        assertEquals(1, editor.getSupportFragmentManager().fragments.size());
    }

    @Test
    public void addStopAddsYellowStopsUpToTen() {
        GradientEditActivity editor = open();
        // Five default stops and six presses: only five fit under the ten-stop cap, and the sixth
        // is refused with a toast.
        for (int i = 0; i < 6; i++) {
            editor.findViewById(R.id.addStopButton).performClick();
        }
        assertEquals(10, rows(editor).size());
        assertEquals(0xFFFFFF00, preview(editor)[9]);
        assertEquals("Up to ten stops are allowed", ShadowToast.getTextOfLatestToast());
        assertTrue(stops(editor).modified);
    }

    @Test
    public void draggingAStopReordersTheGradient() {
        GradientEditActivity editor = openWithTwo();
        View row = rows(editor).get(0);
        View handle = row.findViewById(R.id.image);
        int height = row.getHeight();
        // A press on the first row's handle, then moves one and two row heights down, drags that
        // stop past two rows: black goes from index 0 to 2 while red and green move up.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5 + height, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5 + 2 * height, 0));

        int[] moved = {0xFFFF0000, 0xFF00FF00, 0xFF000000, 0xFF0000FF};
        assertArrayEquals(moved, stops(editor).getColors());
        assertArrayEquals(moved, preview(editor));

        // A moved stop keeps its own id when its colour is picked.
        rows(editor).get(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each stop keeps the id of its first position: red, made as id 1, is now at position 0,
        // and black, id 0, at position 2.
        assertEquals(1L, stops(editor).getItemId(0));
        assertEquals(0L, stops(editor).getItemId(2));
    }

    @Test
    public void saveKeepsNameAndStopsAfterARestart() {
        GradientEditActivity editor = open();
        // One stop added to the five defaults, so six stops must survive reopening, together with
        // the name.
        editor.findViewById(R.id.addStopButton).performClick();
        editor.editorFragment.nameInput.setText("Mine");
        editor.findViewById(R.id.saveButton).performClick();
        // Saving clears modified, and the new name also shows in the palette list.
        assertFalse(stops(editor).modified);
        assertEquals("Mine", editor.paletteList.getAdapter().items.get(0).label);

        GradientEditActivity again = open();
        assertEquals("Mine", name(again));
        assertEquals(6, stops(again).getColors().length);
        assertEquals("Mine", again.paletteList.getAdapter().items.get(0).label);
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedPaletteButNeverTheLast() {
        GradientEditActivity editor = openWithTwo();
        editor.findViewById(R.id.deleteButton).performClick();
        // Deleting Night leaves Day selected and one palette stored.
        confirm();
        assertEquals(1, editor.palettes.swatches.size());
        assertEquals("Day", name(editor));
        assertEquals(1, new DefaultSettings(null).loadPalette(app).swatches.size());

        // A second delete is confirmed, yet the only remaining palette is kept.
        editor.findViewById(R.id.deleteButton).performClick();
        confirm();
        assertEquals(1, editor.palettes.swatches.size());
    }

    @Test
    public void resetAsksThenRestoresTheOriginalPalettes() {
        GradientEditActivity editor = openWithTwo();
        editor.findViewById(R.id.resetButton).performClick();
        // Reset replaces the stored set with the single Default palette, which a freshly opened
        // editor also sees.
        confirm();
        assertEquals(1, editor.palettes.swatches.size());
        assertEquals("Default", name(editor));
        assertEquals(1, editor.paletteList.getAdapter().items.size());
        assertEquals("Default", open().palettes.swatches.get(0).name);
    }

    @Test
    public void backAsksToDiscardUnsavedChangesOnly() {
        GradientEditActivity editor = open();
        // With nothing changed, back finishes at once; after adding a stop it asks first, and the
        // positive button discards the change and finishes.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        editor = open();
        editor.findViewById(R.id.addStopButton).performClick();
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        confirm();
        assertTrue(editor.isFinishing());
    }
}
