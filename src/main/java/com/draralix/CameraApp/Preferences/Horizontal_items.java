/*
 * A titled horizontal RecyclerView that shows ListItems through an ItemListAdapter tied to a
 * preference key. The constructor reads the key, file name, default, title, and item and icon
 * sizes from styled attributes, then inflates the row layout. bindItems numbers the items by
 * position, builds the adapter and selects the first item. The preference methods then work
 * through that adapter, so bindItems must have run before them. Stored values are read as strings.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;


import app.camera.util.AppUtils;
import app.camera.util.prefs.ItemListAdapter;
import app.camera.util.prefs.ListItem;
import app.camera.util.prefs.PreferenceView;

import com.draralix.android.ColorNightVisionEffect.R;

import java.util.List;
import java.util.Objects;

/*
    Horizontal items Icon+text
 */
public class Horizontal_items extends LinearLayout implements PreferenceView {

    public TextView valueText;
    public String title = "";
    public String key = "";
    public String prefsName = "";
    public String def_value;
    public List<ListItem> items;
    public RecyclerView recyclerView;

    public ItemListAdapter adapter;
    public int itemWidth = 0;
    public int itemHeight = 0;
    public int iconSize = 0;


    public Horizontal_items(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomHorizontalList, 0, 0);
        try {
            key = a.getString(4);
            prefsName = a.getString(5);
            def_value = a.getString(0);
            title = a.getString(6);
            // The sizes fall back to 48, 48 and 52 when the attributes are absent, and the adapter
            // receives them unchanged.
            itemHeight = a.getInt(1, 48);
            itemWidth = a.getInt(2, 48);
            iconSize = a.getInt(3, 52);
        } finally {
            a.recycle();
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.custom_horizontal_list, this);
        TextView titleText = (TextView)layoutView.findViewById(R.id.title);
        // The title is set once here; later changes to the title field do not reach the view.
        titleText.setText(getTitle());
        valueText = (TextView)layoutView.findViewById(R.id.valuetext);
        recyclerView = (RecyclerView) layoutView.findViewById(R.id.idHorizontalList);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    private String getKey() {
        return key;
    }

    private String getTitle() {
        return title;
    }

    public void setLocked(boolean locked) {
        //No locking here
    }

    /**
     * Replaces the list and renumbers positions from 0, which the item callbacks use as indexes.
     * The list needs at least one item, since the first one becomes the selected item.
     */
    public void bindItems(List<ListItem> items, ListItem.ItemCallback itemCallBack) {
        this.items = items;
        int cnt = 0;
        for (ListItem d : items) {
            d.position = cnt;
            cnt++;
        }
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), RecyclerView.HORIZONTAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(0, false));
        // The adapter is built from the key, file name, default and sizes read in the constructor.
        adapter = new ItemListAdapter(getContext(), getKey(), prefsName, def_value, itemWidth, itemHeight, iconSize, false);
        adapter.itemCallback = itemCallBack;
        adapter.valueText = valueText;
        adapter.items = this.items;
        adapter.selectedItem = this.items.get(0);

        recyclerView.setAdapter(adapter);
        // Tells the adapter's observers that the data changed, so the list is redrawn.
        adapter.mObservable.notifyChanged();

        // height available per item; computed but not applied
        float density = getContext().getResources().getDisplayMetrics().density;
        int totalHeight = 230;
        int maxAvailableHeight = (int)(AppUtils.displayMetrics.heightPixels/density);
        if (maxAvailableHeight<totalHeight) totalHeight = maxAvailableHeight;
        if (this.items.size()!=0) {
                int itemheight = totalHeight/ items.size();
        }
    }

    @Override
    public void initialize() {

    }

    /**
     * Selects def_value and redraws; whether the new choice gets stored is left to the adapter.
     */
    @Override
    public void resetToDefault() {
        adapter.selectValue(def_value);
        adapter.mObservable.notifyChanged();
    }

    /**
     * Reads the stored string under the adapter's key, keeping the default when the read fails,
     * and selects it. When no item matches, for example after that item was removed, the default
     * is selected instead.
     */
    @Override
    public void loadFromPreferences() {
        String value = adapter.defaultValue;
        try {
            value = adapter.getSharedPreferences().getString(adapter.key, adapter.defaultValue);
        }
        catch (Exception e) {}
        if (!adapter.selectValue(value)) {
            adapter.selectValue(adapter.defaultValue);
        }
    }

    /**
     * Only redraws; nothing is read from preferences.
     */
    @Override
    public void refresh() {
        recyclerView.getAdapter().mObservable.notifyChanged();
    }

    /**
     * Reads the adapter back from the recycler, so it is null until bindItems has run.
     */
    public ItemListAdapter getAdapter() {
        return (ItemListAdapter)recyclerView.getAdapter();
    }

    /**
     * Passes the enabled state on to the list.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (recyclerView != null) recyclerView.setEnabled(enabled);
    }

    public void setVisibleTitles(boolean show) {
        Objects.requireNonNull(adapter);
    }


}
