/*
 * A preference row that shows the selected item's label and icon, and steps to the next item each
 * time its main image is clicked, wrapping to the first item after the last. The selection is
 * stored as a string under prefKey, in the file named by prefsName or in the default file when
 * that name is null. setItems builds ListItems from three parallel string-array resources, and
 * setList installs them and restores the stored choice through loadFromPreferences. Every change
 * of selection goes through selectValue, which updates the view, consults the item callback and
 * writes the preference.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.core.Analytics;
import app.camera.util.prefs.ListItem;
import app.camera.util.prefs.PreferenceView;

import com.draralix.android.ColorNightVisionEffect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Preference row with a title, a description and an icon that cycles through the items on click
public class Loop_Items extends LinearLayout implements PreferenceView {

    public TextView descriptionText;
    public TextView titleText;
    public String prefKey = "";
    public String selectedValue = "";
    public String defaultValue = "";
    public ImageView lockIcon;
    public ImageView mainImage;
    public Button lockButton;
    public ListItem.ItemCallback itemCallback = null;
    public String prefsName;

    public List<ListItem> items;

    public Loop_Items(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index from CustomLoopItems; the title is only shown, not kept.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomLoopItems, 0, 0);
        String title = "";
        try {
            prefKey = a.getString(1);
            prefsName = a.getString(2);
            defaultValue = a.getString(0);
            title = a.getString(3);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.custom_loop_items, this);
        lockIcon = (ImageView)findViewById(R.id.idItemLock);
        // The lock icon stays hidden; locking is shown with lockButton through setLocked.
        lockIcon.setVisibility(View.GONE);
        descriptionText = (TextView)layoutView.findViewById(R.id.id_description);
        titleText = (TextView)layoutView.findViewById(R.id.id_title);

        titleText.setText(title);

        mainImage = (ImageView)layoutView.findViewById(R.id.idMainButton);
        mainImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records through Analytics which control was clicked last, before advancing.
                Analytics.setCustomKey("LastClick", "idMainButton");
                advance(Loop_Items.this);
            }
        });

        lockButton = (Button)layoutView.findViewById(R.id.LockButton);

    }

    /**
     * The field is static, so every instance shares it: only the first click on a row without a
     * list is reported during the life of the process.
     */
    public static boolean nullListReported;
    /**
     * Selects the item after the current one. With values a, b, c: from b it selects c; from c the
     * loop ends with next set and wraps to a; and when no item has the current value, it selects
     * defaultValue. A one-item list wraps onto itself, which selectValue treats as already set.
     */
    public static void advance(Loop_Items last) {
        if (last.items != null) {
            boolean next = false;
            for (ListItem item : last.items) {
                if (next) {
                    last.selectValue(item.value);
                    return;
                }
                if (item.value.equals(last.selectedValue)) next = true;
            }
            if (next) {
                last.selectValue(last.items.get(0).value);
                return;
            }
            last.selectValue(last.defaultValue);
        }
        else if (!nullListReported) {
            nullListReported = true;
            Analytics.logException(new NullPointerException("Null list:"+last.getKey()));
        }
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
        return prefKey;
    }

    /**
     * A null prefsName means the default preferences file.
     */
    private SharedPreferences getSharedPreferences() {
        if (prefsName == null) {
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        } else {
            return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void resetToDefault() {
        // If defaultValue matches no item, nothing changes.
        selectValue(defaultValue);

    }

    /**
     * Reads the stored string, keeping defaultValue when the read fails, and falls back to
     * defaultValue when no item has the stored value.
     */
    @Override
    public void loadFromPreferences() {
        String value = defaultValue;
        try {
            value = getSharedPreferences().getString(prefKey, defaultValue);
        }
        catch (Exception e) {}
        if (!selectValue(value)) {
            selectValue(defaultValue);
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * Clears the old list, unless it is the one given again, before replacing it, then restores
     * the saved choice.
     */
    public void setList(List<ListItem> items) {
        if (this.items!=null && this.items!=items) this.items.clear();
        this.items = items;
        // selectedValue is not cleared, so if the stored value equals the current one, the text,
        // icon and callback are not refreshed for the new list.
        loadFromPreferences();
    }

    public void setLocked(boolean locked) {
        // The lock button shows only while the row is locked.
        lockButton.setVisibility(locked? VISIBLE :GONE);
    }

    // receive a string array, the labels are taken from the resource identified by labels_res_id
    public void setItemsFromResources(Context context, int values_res_id, int labels_res_id, int icons_res_id, ListItem.ItemCallback itemCallBack) {

        // The values are taken from the values array itself, so each one finds its own index.
        setItems(context, Arrays.asList(context.getResources().getStringArray(values_res_id)), values_res_id, labels_res_id, icons_res_id, itemCallBack);
    }

    /**
     * A null values list hides the row and keeps the old items.
     */
    public void setItems(Context context, List<String> values, int values_res_id, int labels_res_id, int icons_res_id, ListItem.ItemCallback itemCallBack) {
        if (values==null) {
            this.setVisibility(View.GONE);
            return;
        }
        this.setVisibility(View.VISIBLE);
        List<ListItem> items = new ArrayList<ListItem>();

        String[] opts_values= context.getResources().getStringArray(values_res_id);
        String[] opts_labels= context.getResources().getStringArray(labels_res_id);
        String[] opts_icons= context.getResources().getStringArray(icons_res_id);
        // The callback is set before setList, so the restored selection already goes through it.
        setItemCallback(itemCallBack);
        int cnt = 0;
        // Finding an icon for this option
        for(String value : values) {
            int index = -1;
            for(int i=0;i<opts_values.length; i++) {
                if (opts_values[i].equals(value)) {
                    index = i;
                    break;
                }
            }
            // Example: with opts_values x, y, z and values z, q, the value z maps to index 2,
            // while q is not found and sits at position 1, so it takes index 1 and becomes item y
            // with y's label and icon. The label and icon arrays must be at least as long as any
            // index used.
            if (index == -1) index = cnt; // fall back to the position in the list
            cnt++;
            // Icon names are resolved with no default type, so each entry must carry its own type,
            // as in drawable/name; an unknown name gives 0.
            int iconId = context.getResources().getIdentifier(opts_icons[index], null, context.getApplicationContext().getPackageName());
            ListItem item = new ListItem(opts_labels[index], iconId);
            // The stored value comes from the resource array, not from values, which matters when
            // the fallback index was used.
            item.value = opts_values[index];
            items.add(item);
        }
        setList(items);
    }

    /**
     * Returns true when the value is applied, when it is already selected, or when there is no
     * list yet, and false when no item has it. A change updates the label and icon, lets the
     * callback either show the lock or select the item, then stores the value.
     */
    public boolean selectValue(String value) {
        if (items == null) return true;
        for (ListItem item : items) {
            if (item.value.equals(value)) {
                if (selectedValue.equals(value)) {
                    return true; //already set
                }
                selectedValue = value;
                descriptionText.setText(item.label);
                mainImage.setImageDrawable(getContext().getDrawable(item.iconRes));
                if (itemCallback != null) {
                    // The list size is passed as counts to the lock check.
                    if (itemCallback.isLocked(item,items.size()))itemCallback.showLock(item); else itemCallback.selectItem(item);
                }

                // The value is stored after either branch of the callback.
                SharedPreferences.Editor editor = getSharedPreferences().edit();
                editor.putString(prefKey, selectedValue);
                editor.apply();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setItemCallback(ListItem.ItemCallback itemCallBack) {
        this.itemCallback = itemCallBack;
    }
}
