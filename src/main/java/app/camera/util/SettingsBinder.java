/*
 * Holds a screen's setting controls in two lists and drives them with its lifecycle.
 * PreferenceView listeners get initialize and loadFromPreferences, then refresh.
 * SettingsPersistable settings, including every slider createSeekBar builds, get onPrepare and
 * loadFromPrefs, then onFinish. Controls must be registered before loadAll runs. The context must
 * be a CameraBaseActivity, because slider changes are cast to it to redraw the image and the
 * unlock request is cast to an Activity.
 */
package app.camera.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.camera.util.prefs.ListItem;
import app.camera.util.prefs.PreferenceView;
import app.camera.util.settings.SettingsPersistable;
import app.camera.util.base.CameraBaseActivity;
import app.camera.util.store.FeatureFlags;
import app.camera.util.store.LogTags;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;

/**
 * The setting controls of a screen: registers them, loads and refreshes them with its lifecycle
 * and keeps the list that "reset to defaults" goes through.
 */
public class SettingsBinder {
    public final Context context;
    public final List<PreferenceView> listeners = new ArrayList<>();
    public final List<SettingsPersistable> settings = new ArrayList<>();

    public SettingsBinder(Context context) {
        this.context = context;
    }

    public void addListener(PreferenceView view) {
        listeners.add(view);
    }

    /**
     * Sets up the slider viewId in parent; a non-empty productId locks it until that product is
     * bought, and its lock button then offers the purchase.
     */
    public Preference_Seekbar createSeekBar(View parent, int viewId, int titleRes, int defaultValue, int min, int max,
                                            final String productId, final Preference_Seekbar.OnValueChangedListener listener) {
        // viewId must name a Preference_Seekbar inside parent, or the cast throws.
        final Preference_Seekbar bar = (Preference_Seekbar) parent.findViewById(viewId);
        bar.setTitle(context.getString(titleRes));
        bar.setDefault(defaultValue);
        bar.setRange(min, max);
        // Wraps the caller's listener so every value change also redraws the image through the
        // activity.
        bar.setNotifyApp(new Preference_Seekbar.OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                listener.onValueChanged(value);
                ((CameraBaseActivity) context).redrawImage();
            }
        });
        // productId must not be null, since isEmpty is called on it; an empty id means the slider
        // is never locked.
        if (!productId.isEmpty() && !FeatureFlags.getInstance().isPurchased(productId)) {
            bar.setLocked(true);
            bar.getLockBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogTags.requestUnlock((Activity) context, productId, new LogTags.UnlockCallback() {
                        @Override
                        public void onUnlocked() {
                            // Unlocking removes only the lock; the slider keeps its value.
                            bar.setLocked(false);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
        }
        // Added whether locked or not, so loadAll and finishAll reach every slider.
        settings.add(bar);
        return bar;
    }

    /** Loads every control from its preference. */
    public void loadAll() {
        // Each view is initialized before it loads its stored value.
        for (PreferenceView view : listeners) {
            view.initialize();
            view.loadFromPreferences();
        }
        for (SettingsPersistable setting : settings) {
            setting.onPrepare();
            setting.loadFromPrefs();
        }
    }

    public void refreshAll() {
        for (PreferenceView view : listeners) {
            view.refresh();
        }
    }

    public void finishAll() {
        for (SettingsPersistable setting : settings) {
            setting.onFinish();
        }
    }

    /** Fills the list with one item per palette entry. */
    public void populateHorizontalItems(Horizontal_items list, Palette palette, ListItem.ItemCallback callback) {
        List<ListItem> items = new ArrayList<>();
        for (Palette.Entry entry : palette.swatches) {
            ListItem item = new ListItem(entry.name, -1);
            // The item's value is the entry's name, the same text as its label.
            item.value = entry.name;
            items.add(item);
        }
        list.bindItems(items, callback);
    }
}
