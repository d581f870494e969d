package app.camera.util.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.analytics.core.Analytics;

import com.draralix.CameraApp.store.StoreActivity;
import com.draralix.android.ColorNightVisionEffect.R;

/** Ads, unlock offers and opening products in the store. */
public class LogTags {
    /** Told whether a locked option was unlocked or the offer was left. */
    public interface UnlockCallback {
        void onUnlocked();

        void onCancel();
    }

    public static String tag = "LogTags";
    public static String videoAdId;
    public static String bannerCameraId;
    public static String bannerImageId;
    public static Context context;
    public static boolean callbackRegistered;
    public static UnlockCallback unlockCallback;

    /**
     * An interstitial point: the ad would show here when ads are on; no ad is ever loaded (the ads
     * SDK is a stand-in), so the callback runs at once.
     */
    public static void trackScreen(String screen, ActionCallback callback) {
        Analytics.logEvent("Screen", screen);
        if (callback != null) {
            callback.onAction();
        }
    }

    public static void checkFeature(String screen, final FinishCallback callback) {
        trackScreen(screen, new ActionCallback() {
            @Override
            public void onAction() {
                callback.onFinished();
            }
        });
    }

    /** Unlocks at once when bought; otherwise offers the product in the store. */
    public static void requestUnlock(final Activity activity, String sku, final UnlockCallback callback) {
        if (FeatureFlags.getInstance().isPurchased(sku)) {
            callback.onUnlocked();
            return;
        }
        final Product product = FeatureFlags.getInstance().find(sku);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.store_unlock_offer)
                .setPositiveButton(R.string.lock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unlockCallback = callback;
                        openProduct(activity, product, "Unlock");
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                });
        if (product != null) {
            builder.setTitle(product.titleRes);
        }
        builder.show();
    }

    /** Starts the purchase on the store screen, or opens the store from elsewhere. */
    public static void openProduct(Activity activity, Product product, String source) {
        Analytics.logEvent("OpenProduct", source);
        if (activity instanceof StoreListener && product != null) {
            ((StoreListener) activity).onPurchase(product);
        } else {
            activity.startActivity(new Intent(activity, StoreActivity.class));
        }
    }
}
