package app.camera.util.store;

import android.content.Context;
import android.content.SharedPreferences;

/** A product of the store and whether it was bought. */
public class Product {
    private static final String PREFS = "store_products";

    public String sku;
    public int titleRes;
    public int a;
    public int iconRes;
    public int b;
    public boolean purchasable = true;
    public boolean purchased;

    public Product(String sku) {
        this.sku = sku;
    }

    /** Reads the saved purchased state. */
    public void load(Context context) {
        purchased = prefs(context).getBoolean(sku, false);
    }

    /** Keeps the purchased state across restarts. */
    public void save(Context context) {
        prefs(context).edit().putBoolean(sku, purchased).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
