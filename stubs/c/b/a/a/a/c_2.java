package c.b.a.a.a;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Stand-in for the in-app billing v3 BillingProcessor (R8 name c.b.a.a.a.c_2), whose store
 * service can't be had here. Its store answers like one that does not sell: nothing is ever
 * bought through it.
 */
public class c_2 {
    /** IBillingHandler: what the processor reports to the app. */
    public interface Handler {
        void a(String productId, h_2 details);

        void onBillingError(int errorCode, Throwable error);
    }

    /** The store service: billing is unavailable (response code 3) for every request. */
    public static class StoreService {
        public Bundle N4(int apiVersion, String packageName, String sku, String type,
                         String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }
    }

    private final Context context;
    public StoreService b = new StoreService();
    public String c_4;
    public String d;
    public b_2 e;
    public b_2 f;
    public Handler g;

    public c_2(Context context, String licenseKey, Handler handler) {
        this.context = context;
        c_4 = context.getPackageName();
        d = licenseKey;
        g = handler;
        e = new b_2(context, b() + ".products.cache.v2_6");
        f = new b_2(context, b() + ".subscriptions.cache.v2_6");
    }

    /** isInitialized */
    public boolean g() {
        return b != null;
    }

    /** savePurchasePayload */
    public void k(String payload) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(b() + ".purchase.last.v2_6", payload).apply();
    }

    /** loadString */
    public String c(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /** getPreferencesBaseKey */
    public String b() {
        return c_4 + "_preferences";
    }

    /** reportBillingError */
    public void j(int errorCode, Throwable error) {
        if (g != null) {
            g.onBillingError(errorCode, error);
        }
    }

    /** loadOwnedPurchasesFromGoogle: asks the store, keeps the caches when it gives no list. */
    public boolean h() {
        Bundle bundle = b.getPurchases(3, c_4, "inapp");
        return bundle.getInt("RESPONSE_CODE") == 0;
    }

    /** getPurchaseTransactionDetails */
    public h_2 f(String sku, b_2 cache) {
        e_2 purchase = cache.b.get(sku);
        if (purchase != null && purchase.responseData != null && !purchase.responseData.isEmpty()) {
            return new h_2(purchase);
        }
        return null;
    }

    /** checkMerchant: a store that does not sell vouches for no purchase. */
    public boolean e(h_2 details) {
        return false;
    }
}
