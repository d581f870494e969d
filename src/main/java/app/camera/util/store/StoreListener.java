package app.camera.util.store;

/** The store screen: a product row was chosen, a product is to be bought. */
public interface StoreListener {
    void onSelect(Product product, int pos);

    void onPurchase(Product product);
}
