/*
 * Binds each Product of the held list to a store_item row, reusing convertView when given, and
 * reports buy taps to the StoreListener the screen sets. The button's text and enabled state are
 * worked out at every bind from purchased and a network check, so notifying the adapter after a
 * purchase or connectivity change redraws them.
 */
package app.camera.util.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.util.AppUtils;

import com.draralix.android.ColorNightVisionEffect.R;

import java.util.List;

/** The store's rows: icon, title and a buy button that shows the product's state. */
public class StoreAdapter extends BaseAdapter {
    public final List<Product> products;
    public StoreListener listener;
    public Context context;
    public String pendingSku;

    /**
     * The list is held, not copied, so changes to it show once the adapter is notified.
     */
    public StoreAdapter(List<Product> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they don't follow a product when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_item, parent, false);
        }
        final Product product = products.get(position);
        ((ImageView) row.findViewById(R.id.store_item_icon)).setImageResource(product.iconRes);
        ((TextView) row.findViewById(R.id.store_item_title)).setText(product.titleRes);
        Button buy = row.findViewById(R.id.store_item_buy);
        // Checked on each bind, so a row shows the network as it was when last drawn.
        boolean online = AppUtils.isNetworkAvailable(parent.getContext());
        // Owned wins over offline: a bought product reads store_owned and stays disabled with no
        // network; an unbought one reads store_buy or store_offline and is enabled only online.
        buy.setText(product.purchased ? R.string.store_owned
                : online ? R.string.store_buy : R.string.store_offline);
        buy.setEnabled(!product.purchased && online);
        // A new listener each bind captures this row's product and position, replacing the one
        // from the row's earlier use.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set do nothing.
                if (listener != null) {
                    listener.onSelect(product, position);
                }
            }
        });
        return row;
    }
}
