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

import b.m.b.e_2;
import b.m.b.r;

import c.f.a.a.f_2;
import c.f.a.a.g_2;

import c.h.a.c_2;

import app.analytics.core.Analytics;

import com.draralix.android.ColorNightVisionEffect.R;

import java.util.ArrayList;

/**
 * Drag-list adapter whose items pair a stable id with an ARGB colour.
 */
public class ColorStopAdapter extends c_2<b.i.i.b_2<Long, Integer>, ColorStopAdapter.ColorStopHolder>{


    public boolean dragOnLongPress;
    public int dragHandleId;

    public ImageView previewView;
    public int itemLayout;

    public boolean modified = false;
    public ColorStopAdapter(ArrayList<b.i.i.b_2<Long, Integer>> list, int itemLayout, int handleId, boolean stop, ImageView previewView) {
        this.itemLayout = itemLayout;
        this.dragHandleId = handleId;
        this.dragOnLongPress = stop;
        this.previewView = previewView;
        f = list;
        // Notify observers that the item list changed
        a.b();
    }

    @Override
    public ColorStopHolder d(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ColorStopHolder(view);
    }

    @Override
    public long g(int position) {
        // The pair's first value is the stable item id.
        return (long) ((b.i.i.b_2<Long, Integer>)f.get(position)).a;
    }



    /**
     * Returns the colours in current list order, which is also the gradient order.
     */
    public int[] getColors(){
        int colors[] = new int[f.size()];
        for (int i = 0; i < f.size(); i++) {
            int value = ((b.i.i.b_2<Long, Integer>)f.get(i)).b;
            colors[i]=value;
        }
        return colors;
    }

    @Override
    public void c(ColorStopHolder holder, int position) {
        super.c(holder, position);

        int value = ((b.i.i.b_2<Long, Integer>)f.get(position)).b;

        holder.position = position;
        holder.hexLabel.setText("#"+Integer.toHexString(value));
        boolean darkColor = false;
        // The colour is ARGB, so alpha is the top byte.
        int alpha = (value >> 24) & 0xFF; // alpha
        int brightness;
        if ( alpha < 128 ) {
            // Translucent colours are treated as light
            brightness = 144;
        } else {
            // Plain average of the three channels, 0 to 255; below 136 the label turns white.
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

        // Tags the row view with its pair so drag code can find the item.
        holder.a.setTag(f.get(position));


        GradientDrawable gradientDrawable = new GradientDrawable();
        // The preview is rebuilt from every stop on each bind, so it follows any edit or reorder.
        gradientDrawable.setColors(getColors());
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(0,Color.BLACK);
        previewView.setImageDrawable(gradientDrawable);

    }

    public class ColorStopHolder extends c_2.b_2 {
        public TextView hexLabel;
        public LinearLayout colorLayout;
        public int position;

        public ColorStopHolder(View itemView) {
            super(itemView,dragHandleId,  dragOnLongPress);
            hexLabel = (TextView) itemView.findViewById(R.id.text);
            colorLayout = itemView.findViewById(R.id.item_layout);
        }

        @Override
        public void w(View view) {
            // The row's pair, tagged at bind time, gives its current place, also after a drag
            // that did not rebind it; a pair no longer in the list fails the lookup, and the tap
            // is logged and ignored.
            int Iposition = f.indexOf(a.getTag());
            int ncolor;
            try {
                ncolor = f.get(Iposition).b;
            }catch(Exception ex){
                Analytics.logError("Position = "+Iposition+" mItemList size "+f.size());
                Analytics.logException(ex);
                return;
            }

            int[] presets = f_2.D0;
            int mDialogId = colorLayout.getId();
            f_2 dialog = new f_2();
            Bundle args = new Bundle();
            args.putInt("id", mDialogId);
            args.putInt("dialogType", 0);
            args.putInt("color", ncolor);
            args.putIntArray("presets", presets);
            args.putBoolean("alpha", true);
            args.putBoolean("allowCustom", true);
            args.putBoolean("allowPresets", false);
            // Dialog options are passed as bundle arguments before the dialog is shown.
            args.putInt("dialogTitle", R.string.cpv_default_title);
            args.putBoolean("showColorShades", true);
            args.putInt("colorShape", 1);
            args.putInt("presetsButtonText", R.string.cpv_presets);
            args.putInt("customButtonText", R.string.cpv_custom);
            args.putInt("selectedButtonText", R.string.cpv_select);
            dialog.n0(args);
            dialog.j0 = new g_2() {
                @Override
                public void B(int dialogId, int color) {
                    colorLayout.setBackgroundColor(color);
                    // Store the picked colour for this stop
                    try {
                        // The stop is replaced with the new colour under its own id.
                        f.set(Iposition, new b.i.i.b_2<>(f.get(Iposition).a, color));
                    }catch(Exception ex){
                        Analytics.logException(ex);
                        return;
                    }

                    // Rebinding after the change also redraws the gradient preview.
                    ColorStopAdapter.this.a.b();
                    modified = true;
                }

                @Override
                public void o(int dialogId) {

                }
            };
            // The view's context must be the hosting activity type, or this cast throws.
            r manager = ((e_2) view.getContext()).x();
            dialog.h0 = false;
            dialog.i0 = true;
            b.m.b.a_2 transaction = new b.m.b.a_2(manager);
            transaction.f(0, dialog, "Color picker", 1);
            transaction.d();

        }

        @Override
        public boolean x(View v) {
            // Returning true consumes the long press.
            return true;
        }
    }


}
