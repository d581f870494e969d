/*
 * Backs the draggable list of gradient stops. Each stop is a pair of a stable id and an ARGB
 * colour, and the caller's list object is used directly as the adapter's list. Binding a row shows
 * its hex value in black or white text chosen for contrast, tags the row with its pair, and
 * redraws the preview from every stop in list order. Tapping a row opens a colour picker. The
 * chosen colour replaces that stop under the same id, observers are notified, and the modified
 * flag is raised.
 */
package palette.editor;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import androidx.core.util.Pair;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import com.woxthebox.draglistview.DragItemAdapter;

import app.analytics.core.Analytics;

import com.draralix.android.ColorNightVisionEffect.R;

import java.util.ArrayList;

public class ColorStopAdapter extends DragItemAdapter<Pair<Long, Integer>, ColorStopAdapter.ColorStopHolder>{


    /**
     * Passed to every holder's super constructor; the fragment sets it false, so dragging starts
     * from the handle view rather than a long press.
     */
    public boolean dragOnLongPress;
    public int dragHandleId;

    /**
     * Repainted on every bind with a gradient of all current colours.
     */
    public ImageView previewView;
    public int itemLayout;

    /**
     * Raised by a colour pick here and by the fragment when a stop is added; nothing shown here
     * clears it.
     */
    public boolean modified = false;
    /**
     * The fields must be set before any holder is made, since ColorStopHolder reads dragHandleId
     * and dragOnLongPress in its constructor.
     */
    public ColorStopAdapter(ArrayList<Pair<Long, Integer>> list, int itemLayout, int handleId, boolean stop, ImageView previewView) {
        this.itemLayout = itemLayout;
        this.dragHandleId = handleId;
        this.dragOnLongPress = stop;
        this.previewView = previewView;
        mItemList = list;
        // Notify observers that the item list changed
        mObservable.notifyChanged();
    }

    @Override
    public ColorStopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ColorStopHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The pair's Long, not the position, serves as the stable id, so a row keeps its identity
        // through drags.
        return mItemList.get(position).first;
    }



    /**
     * Returns a fresh array in current list order, used both for the preview and for saving; an
     * empty list gives an empty array.
     */
    public int[] getColors(){
        int colors[] = new int[mItemList.size()];
        for (int i = 0; i < mItemList.size(); i++) {
            colors[i] = mItemList.get(i).second;
        }
        return colors;
    }

    @Override
    public void onBindViewHolder(ColorStopHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        int value = mItemList.get(position).second;

        holder.position = position;
        // toHexString drops leading zero digits, so 0x0A123456 shows as #a123456.
        holder.hexLabel.setText("#"+Integer.toHexString(value));
        boolean darkColor = false;
        int alpha = (value >> 24) & 0xFF; // alpha
        int brightness;
        if ( alpha < 128 ) {
            // Translucent colours are treated as light
            brightness = 144;
        } else {
            // Averages the three low bytes. For 0xFF336699 that is (153+102+51)/3 = 102, which is
            // below 136, so the label is white. Any colour with alpha below 128 gets 144 and a
            // black label.
            brightness = (value & 0xFF) + ((value >> 8) & 0xFF) + ((value >> 16) & 0xFF);
            brightness /= 3;
        }
        if (brightness < 136) {
            darkColor = true;
        }
        if(darkColor){
            holder.hexLabel.setTextColor(Color.WHITE);
        }else{
            holder.hexLabel.setTextColor(Color.BLACK);
        }

        holder.colorLayout.setBackgroundColor(value);

        // The tag lets onItemClicked find the pair's current index without trusting the bound
        // position.
        holder.itemView.setTag(mItemList.get(position));


        // Rebuilt for every bound row, so a full rebind of n rows redraws the preview n times, the
        // last time with the same colours.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColors(getColors());
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(0,Color.BLACK);
        previewView.setImageDrawable(gradientDrawable);

    }

    /**
     * position records the index at bind time only; clicks look the row up through its tag
     * instead.
     */
    public class ColorStopHolder extends DragItemAdapter.ViewHolder {
        public TextView hexLabel;
        public LinearLayout colorLayout;
        public int position;

        public ColorStopHolder(View itemView) {
            super(itemView,dragHandleId,  dragOnLongPress);
            hexLabel = (TextView) itemView.findViewById(R.id.text);
            colorLayout = itemView.findViewById(R.id.item_layout);
        }

        @Override
        public void onItemClicked(View view) {
            // The row's pair, tagged at bind time, gives its current place, also after a drag
            // that did not rebind it; a pair no longer in the list fails the lookup, and the tap
            // is logged and ignored.
            int itemPosition = mItemList.indexOf(itemView.getTag());
            int ncolor;
            try {
                // indexOf returns -1 for a missing pair, and get(-1) throws, which sends control
                // to the catch.
                ncolor = mItemList.get(itemPosition).second;
            }catch(Exception ex){
                Analytics.logError("Position = "+itemPosition+" mItemList size "+mItemList.size());
                Analytics.logException(ex);
                return;
            }

            // These keys configure the picker: alpha editing on, custom colours on, the preset
            // page off and circle-shaped swatches.
            int[] presets = ColorPickerDialog.MATERIAL_COLORS;
            int mDialogId = colorLayout.getId();
            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle args = new Bundle();
            args.putInt("id", mDialogId);
            args.putInt("dialogType", 0);
            args.putInt("color", ncolor);
            args.putIntArray("presets", presets);
            args.putBoolean("alpha", true);
            args.putBoolean("allowCustom", true);
            args.putBoolean("allowPresets", false);
            args.putInt("dialogTitle", R.string.cpv_default_title);
            args.putBoolean("showColorShades", true);
            args.putInt("colorShape", 1);
            args.putInt("presetsButtonText", R.string.cpv_presets);
            args.putInt("customButtonText", R.string.cpv_custom);
            args.putInt("selectedButtonText", R.string.cpv_select);
            dialog.setArguments(args);
            // itemPosition is fixed at tap time. If the list is reordered while the dialog is
            // open, the colour lands on whatever stop now sits at that index.
            dialog.colorPickerDialogListener = new ColorPickerDialogListener() {
                @Override
                public void onColorSelected(int dialogId, int color) {
                    // The row is recoloured at once, and then the full rebind below also redraws
                    // the preview.
                    colorLayout.setBackgroundColor(color);
                    // Store the picked colour for this stop
                    try {
                        // The stop is replaced with the new colour under its own id.
                        mItemList.set(itemPosition, new Pair<>(mItemList.get(itemPosition).first, color));
                    }catch(Exception ex){
                        Analytics.logException(ex);
                        return;
                    }

                    ColorStopAdapter.this.mObservable.notifyChanged();
                    modified = true;
                }

                @Override
                public void onDialogDismissed(int dialogId) {

                }
            };
            // The row's context must be a FragmentActivity, or the cast throws.
            FragmentManager manager = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
            // The dialog is marked as shown and not dismissed, then added with the tag "Color
            // picker" in a new transaction that is committed right away.
            dialog.mDismissed = false;
            dialog.mShownByMe = true;
            BackStackRecord transaction = new BackStackRecord(manager);
            transaction.doAddOp(0, dialog, "Color picker", 1);
            transaction.commit();

        }

        @Override
        public boolean onItemLongClicked(View v) {
            // Returning true consumes the long press, so it starts no other action.
            return true;
        }
    }


}
