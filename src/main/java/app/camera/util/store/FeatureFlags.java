package app.camera.util.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The store's products and their purchased state. */
public class FeatureFlags {
    private static final FeatureFlags instance = new FeatureFlags();

    public final List<Product> products = new ArrayList<>();

    public static FeatureFlags getInstance() {
        return instance;
    }

    /** Adds the product, or refreshes the one with the same sku; loads its saved state. */
    public void addProduct(Context context, String sku, int titleRes, int a, int iconRes, int b) {
        Product product = find(sku);
        if (product == null) {
            product = new Product(sku);
            products.add(product);
        }
        product.titleRes = titleRes;
        product.a = a;
        product.iconRes = iconRes;
        product.b = b;
        product.load(context);
    }

    public Product find(String sku) {
        for (Product product : products) {
            if (product.sku.equals(sku)) {
                return product;
            }
        }
        return null;
    }

    /** True when the product, or the full version that holds them all, was bought. */
    public boolean isPurchased(String sku) {
        Product product = find(sku);
        Product full = find("full.version");
        return (product != null && product.purchased) || (full != null && full.purchased);
    }
}
