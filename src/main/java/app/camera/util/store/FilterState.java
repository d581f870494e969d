/*
 * Turns purchase results into saved product state. A reported id found in FeatureFlags is marked
 * purchased and saved, then any waiting LogTags unlock callback is told of success. An error shows
 * a toast and tells that callback to cancel.
 */
package app.camera.util.store;

import android.content.Context;
import android.widget.Toast;

import c.b.a.a.a.c_2;
import c.b.a.a.a.h_2;

/** The billing handler: holds the billing processor and marks what it reports bought. */
public class FilterState implements c_2.Handler {
    public final Context context;
    public final c_2 billing;

    public FilterState(Context context, String licenseKey) {
        // context is assigned before this handler is handed over below, since both handler methods
        // read it.
        this.context = context;
        this.billing = new c_2(context, licenseKey, this);
    }

    @Override
    public void a(String productId, h_2 details) {
        // An id unknown to FeatureFlags changes no state, yet the unlock callback below still
        // runs.
        Product product = FeatureFlags.getInstance().find(productId);
        if (product != null) {
            product.purchased = true;
            product.save(context);
        }
        // Set only when the user accepted an offer in requestUnlock; nothing here clears it after
        // the call.
        if (LogTags.unlockCallback != null) {
            LogTags.unlockCallback.onUnlocked();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(context, "The purchase failed (error " + errorCode + ")",
                Toast.LENGTH_LONG).show();
        if (LogTags.unlockCallback != null) {
            LogTags.unlockCallback.onCancel();
        }
    }
}
