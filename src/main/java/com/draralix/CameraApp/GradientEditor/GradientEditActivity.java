/*
 * Lets the user pick, edit, add, delete and reset palettes kept in one Palette set. onCreate loads
 * the set through DefaultSettings, falls back to a single Default entry, hands the entry at
 * selectedIndex to a GradientEditorFragment and fills the horizontal palette list. List taps, add,
 * delete and reset each set selectedIndex, reload the editor with that entry and clear the stop
 * adapter's modified flag. onSave copies the editor's colors and name back into the entry and
 * saves the whole set. While that flag is set, a back press asks before leaving.
 */
package com.draralix.CameraApp.GradientEditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import app.analytics.core.Analytics;
import app.camera.util.AppUtils;
import app.camera.util.DefaultSettings;
import app.camera.util.Palette;
import app.camera.util.Presenter;
import app.camera.util.SettingsBinder;
import app.camera.util.store.FeatureFlags;
import palette.editor.ColorStopAdapter;
import palette.editor.GradientEditorFragment;
import app.camera.util.prefs.ItemListAdapter;
import app.camera.util.prefs.ListItem;
import app.camera.util.prefs.ScrollToItem;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.android.ColorNightVisionEffect.R;

import java.util.Objects;

public class GradientEditActivity extends AppCompatActivity implements ColorPickerDialogListener, GradientEditorFragment.EditorCallbacks {

    /**
     * With value 0 this constant leaves the lock bound in isLocked at counts + 3.
     */
    public static final int DEFAULT_INDEX = 0;
    public Palette palettes;
    public GradientEditorFragment editorFragment;
    /**
     * Used as an index both into palettes.swatches and into the list adapter's items, so the two
     * must stay in the same order and the index in range after every change to the set.
     */
    public int selectedIndex;
    public SettingsBinder listBinder = new SettingsBinder(this);

    public Horizontal_items paletteList;

    /**
     * Paints the picked color as the background of the LinearLayout whose id the picker passes
     * back.
     */
    @Override
    public void onColorSelected(int viewId, int color) {
        LinearLayout linearLayout = (LinearLayout)findViewById(viewId);
        linearLayout.setBackgroundColor(color);
    }

    /**
     * Nothing needs doing when the picker closes.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
        return;
    }

    /**
     * Inserts a new entry named My Palette at the front, selects it in both the list and the
     * editor, and saves the set. Without the full.version purchase, adding is refused once the set
     * holds one or more entries; a null swatch list stops it as well.
     */
    public void addGradient(View v) {
        if (palettes.swatches == null) {
            return;
        }
        if (!FeatureFlags.getInstance().isPurchased("full.version")) {
            if (palettes.swatches!=null && palettes.swatches.size()>=1) {
                Toast.makeText(this, "With the free version you can have only one extra palette", Toast.LENGTH_LONG).show();
                return ;
            }
        }
        // Inserting at index 0 shifts every existing entry up by one, so the list is rebuilt
        // before anything is selected in it.
        Palette.Entry palette = palettes.new Entry("My Palette");
        palettes.swatches.add(0, palette);
        listBinder.populateHorizontalItems(paletteList, palettes, itemCallback);
        paletteList.getAdapter().selectValue("My Palette");

        // Index 0 is the entry just inserted.
        selectedIndex = 0;
        editorFragment.reloadPalette(palettes.swatches.get(selectedIndex));
        ((ColorStopAdapter)editorFragment.getStopAdapter()).modified = false;
        // The scroll is posted so that it runs on a later pass of the UI thread, after the rebuilt
        // list has been handed to the recycler.
        paletteList.recyclerView.post(new ScrollToItem(paletteList, 0));

        // A failed save only shows a message; the new entry stays in memory.
        if (new DefaultSettings(null).savePalette(this, palettes) == false) {
            Toast.makeText(this, "Failed to save new palette", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the editor's colors and name into the selected entry, saves the whole set, then
     * renames the matching list item and redraws the list.
     */
    @Override
    public void onSave() {
        if (palettes.swatches == null) {
            return;
        }
        palettes.swatches.get(selectedIndex).colors = editorFragment.palette.colors;
        palettes.swatches.get(selectedIndex).name = editorFragment.palette.name;
        if (new DefaultSettings(null).savePalette(this, palettes) == false)
            Toast.makeText(this, "Failed to save palettes ", Toast.LENGTH_SHORT).show();

        // The list item at selectedIndex must stand for the same entry, so only its label needs
        // changing.
        paletteList.getAdapter().items.get(selectedIndex).label = editorFragment.palette.name;
        paletteList.getAdapter().mObservable.notifyChanged();
        ((ColorStopAdapter)editorFragment.getStopAdapter()).modified = false;
    }

    /**
     * Asks for confirmation first; only the positive button removes anything.
     */
    @Override
    public void onDelete() {
        new AlertDialog.Builder(GradientEditActivity.this)
                .setMessage("This will delete the selected palette\nAre you sure?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (palettes.swatches == null) {
                            return ;
                        }
                        // The last remaining entry is never removed, so the editor always has an
                        // entry to show.
                        if (palettes.swatches.size()==1) {
                            return ;
                        }
                        palettes.swatches.remove(selectedIndex);
                        listBinder.populateHorizontalItems(paletteList, palettes, itemCallback);
                        // Keeps the index in range when the last entry was removed: with three
                        // entries and index 2 deleted, two remain and the index becomes 1.
                        if (selectedIndex >= palettes.swatches.size() ) {
                            selectedIndex = palettes.swatches.size() - 1;
                        }
                        if (new DefaultSettings(null).savePalette(GradientEditActivity.this, palettes) == false) {
                            Toast.makeText(GradientEditActivity.this, "Failed to save palette", Toast.LENGTH_SHORT).show();
                        }
                        // After the rebuild, the selection is set again at the clamped index.
                        ItemListAdapter adapter = paletteList.getAdapter();
                        adapter.selectedItem = adapter.items.get(selectedIndex);
                        paletteList.recyclerView.post(new ScrollToItem(paletteList, selectedIndex));
                        editorFragment.reloadPalette(palettes.swatches.get(selectedIndex));
                        ((ColorStopAdapter)editorFragment.getStopAdapter()).modified = false;
                    }
                })
                .show();
    }

    /**
     * Deletes the stored palettes files after confirmation and reloads the original palettes.
     */
    @Override
    public void onReset() {
        // Created outside the listener so the anonymous class can capture it.
        DefaultSettings settings = new DefaultSettings(null);
        new AlertDialog.Builder(GradientEditActivity.this)
                .setMessage("This will reset all palettes to the original values.\nAre you sure?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Objects.requireNonNull(settings);
                        // Both file names are deleted from the app's private files before the
                        // reload.
                        deleteFile("palettes");
                        deleteFile("palettes.json");
                        palettes = settings.loadPalette(GradientEditActivity.this);
                        selectedIndex = 0;
                        // Unlike onCreate, there is no fallback here, so the reloaded set must
                        // contain at least one entry.
                        editorFragment.reloadPalette(palettes.swatches.get(selectedIndex));
                        ((ColorStopAdapter)editorFragment.getStopAdapter()).modified = false;
                        listBinder.populateHorizontalItems(paletteList, palettes, itemCallback);
                    }
                })
                .show();
    }

    /**
     * While the editor reports unsaved changes, leaving needs a Discard confirmation; Cancel keeps
     * the user on this screen.
     */
    @Override
    public void onBackPressed() {

        if (((ColorStopAdapter)editorFragment.getStopAdapter()).modified) {
            new AlertDialog.Builder(this)
                    .setTitle("Unsaved changes.")
                    .setMessage("Your changes are not saved, are you sure you want to discard them?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Discard", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            GradientEditActivity.super.onBackPressed();
                        }
                    }).create().show();
            // Returning here skips the default back handling until the user chooses Discard.
            return;
        }
        GradientEditActivity.super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.loadDisplayMetrics(this);
        setContentView(R.layout.grandient_editor_activity);
        Presenter presenter = new DefaultSettings(null);
        try {
            // A load failure is logged and handled like a missing set.
            palettes = presenter.loadPalette(this);
        }
        catch (Exception e) {
            Analytics.logException(e);
            palettes = null;
        }
        // An empty set is treated the same as a missing one, and both start with the one default
        // palette of a fresh install.
        if (palettes != null && palettes.swatches.size() == 0) palettes = null;
        if (palettes == null) {
            palettes = new Palette();
            palettes.swatches.add(palettes.new Entry("Default"));
        }

        // The fragment gets its entry before it is added, so it has something to show once it is
        // created.
        selectedIndex = 0;
        editorFragment = new GradientEditorFragment();
        editorFragment.palette = palettes.swatches.get(selectedIndex);
        FragmentManager fm = getSupportFragmentManager();
        BackStackRecord fragmentTransaction = new BackStackRecord(fm);
        // Adds the editor into the container under the tag fragment; commit schedules the change
        // rather than running it at once.
        fragmentTransaction.doAddOp(R.id.container, editorFragment, "fragment", 2);
        fragmentTransaction.commit();

        findViewById(R.id.titleLayout).setVisibility(View.GONE);
        ActionBar supportActionBar = getSupportActionBar();

        ColorDrawable actionBarBackgroundDrawable=new ColorDrawable(getResources().getColor(R.color.app_color));
        supportActionBar.setBackgroundDrawable(actionBarBackgroundDrawable);


        paletteList = (Horizontal_items) findViewById(R.id.idPalettes);
        // The list is filled only after palettes is known to be non-null.
        listBinder.populateHorizontalItems(paletteList, palettes, itemCallback);
    }

    /**
     * Decides locking and selection for list taps. With DEFAULT_INDEX 0, isLocked leaves positions
     * below counts + 3 open: with counts 4, positions 0 to 6 are open, and from 7 on the
     * full.version purchase decides.
     */
    public ListItem.ItemCallback itemCallback = new ListItem.ItemCallback() {
        @Override
        public boolean isLocked(ListItem item, int counts) {
            if (item.position < counts - DEFAULT_INDEX + 3) {
                return false;
            }
            return !FeatureFlags.getInstance().isPurchased("full.version");
        }

        @Override
        public void selectItem(ListItem item) {
            try {
                // The index is set before the reload, so it stays changed even when the lookup
                // below throws and the error is only logged.
                selectedIndex = item.position;
                editorFragment.reloadPalette(palettes.swatches.get(selectedIndex));
                ((ColorStopAdapter) editorFragment.getStopAdapter()).modified = false;
            }
            catch (Exception e){
                Analytics.logException(e);
            }
        }

        @Override
        public void showLock(ListItem item) {
            Toast.makeText(GradientEditActivity.this, "Buy the full version to edit all palettes", Toast.LENGTH_LONG).show();
        }
    };
}
