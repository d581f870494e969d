/*
 * Shows a list of ListItem rows in a RecyclerView, each with an icon and a label, and tracks one
 * selected item. A row click and selectValue both go through select, which records the item,
 * updates the optional valueText, writes the item's value to preferences under key, then asks
 * itemCallback to apply the item or show its lock. It then rebinds the rows, so the selected row's
 * highlight moves.
 */
package app.camera.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralix.android.ColorNightVisionEffect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of icon and label for a list of items; the selected one is highlighted and stored under key.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemHolder> {

    /**
     * Caches the icon and label views found in the custom_list_item layout, so binding doesn't
     * look them up again.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.idItemIcon);
            label = (TextView) itemView.findViewById(R.id.idItemLabel);
        }
    }

    /**
     * Optional: when itemCallback or valueText is null, select skips that step.
     */
    public ListItem.ItemCallback itemCallback;
    public TextView valueText;
    public List<ListItem> items = new ArrayList<ListItem>();
    public ListItem selectedItem;
    public String key;
    public String prefsName;
    public String defaultValue;

    private final Context context;
    private final int itemWidth;
    private final int itemHeight;
    private final int iconSize;
    private final boolean hideTitles;

    public ItemListAdapter(Context context, String key, String prefsName, String defaultValue, int itemWidth, int itemHeight, int iconSize, boolean hideTitles) {
        this.context = context;
        this.key = key;
        this.prefsName = prefsName;
        this.defaultValue = defaultValue;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.iconSize = iconSize;
        this.hideTitles = hideTitles;
    }

    /**
     * A null prefsName means the app's default preferences; otherwise a private file of that name.
     * Code reading the stored value must use the same file.
     */
    public SharedPreferences getSharedPreferences() {
        if (prefsName == null) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        } else {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Selects the item with that value; returns false when no item has it.
     */
    public boolean selectValue(String value) {
        // The first item whose value matches wins when values repeat; items with a null value
        // never match.
        for (ListItem item : items) {
            if (item.value != null && item.value.equals(value)) {
                select(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows and stores the item, then tells the callback: locked items only show the lock prompt.
     */
    private void select(ListItem item) {
        // Set before the rebind below, because onBindViewHolder picks the highlight by comparing
        // each item to this reference.
        selectedItem = item;
        if (valueText != null) valueText.setText(item.label);
        if (key != null) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(key, item.value);
            editor.apply();
        }
        if (itemCallback != null) {
            // The callback also gets the item count, so it can decide the lock from the list's
            // size.
            if (itemCallback.isLocked(item, items.size())) itemCallback.showLock(item); else itemCallback.selectItem(item);
        }
        // Rebinds every row so that both the old and the new selection redraw.
        mObservable.notifyChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_list_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final ListItem item = items.get(position);
        // Sizes are given in dp and scaled to pixels, and the int cast truncates: iconSize 30 at
        // density 2.625 gives 78.75, so 78 px.
        float density = context.getResources().getDisplayMetrics().density;
        holder.itemView.setMinimumWidth((int) (itemWidth * density));
        holder.itemView.setMinimumHeight((int) (itemHeight * density));
        holder.icon.getLayoutParams().width = (int) (iconSize * density);
        holder.icon.getLayoutParams().height = (int) (iconSize * density);
        holder.icon.setImageResource(item.iconRes);
        holder.label.setText(item.label);
        holder.label.setVisibility(hideTitles ? View.GONE : View.VISIBLE);
        holder.itemView.setBackgroundResource(item == selectedItem ? R.color.item_selected : R.color.item_unselected);
        // Set again on every bind because holders are reused for other positions; the final item
        // ties the click to this position's item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item);
            }
        });
    }
}
