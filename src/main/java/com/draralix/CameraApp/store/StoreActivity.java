/*
 * Shows the store screen: a product list backed by one static StoreAdapter shared by every
 * instance, an intro header, rate and feedback buttons, and a snackbar that reflects connectivity.
 * A network callback registered in onCreate and removed in onDestroy calls updateConnectionState
 * on the UI thread. Tapping a product goes to LogTags.openProduct. Buying goes through the billing
 * object held by CameraGlobals.filterState: onPurchase starts the flow with request code 32459,
 * and onActivityResult handles that code, checks the signature, records the purchase, marks the
 * product purchased and refreshes the adapter. onCreate, onStop and the purchase-result refresh
 * synchronize on the adapter.
 */
package com.draralix.CameraApp.store;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.b.a.a.a.c_2;

import app.camera.util.AppUtils;
import app.camera.util.CameraGlobals;
import app.camera.util.store.FeatureFlags;
import app.camera.util.store.FilterState;
import app.camera.util.store.LogTags;
import app.camera.util.store.Product;
import app.camera.util.store.StoreAdapter;
import app.camera.util.store.StoreListener;

import app.analytics.core.Analytics;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarManager;
import com.draralix.android.ColorNightVisionEffect.R;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The store screen listing the purchasable products.
 */
public class StoreActivity extends AppCompatActivity
        implements StoreListener {

    /**
     * Created in onCreate; while it is null, updateConnectionState only refreshes the list.
     */
    public Snackbar snackbar = null;
    public ConnectivityManager connectivityManager;
    /**
     * Refreshes the list, then shows the snackbar when there is no network and dismisses it when
     * there is.
     */
    public final void updateConnectionState() {
        // on connectivity event, trigger refresh of the view
        StoreAdapter adapter = StoreActivity.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged(); // update
        }

        if (this.snackbar == null) { return; }

            if (!AppUtils.isNetworkAvailable(this)) {
                // show the snackbar through the snackbar manager
                SnackbarManager manager = SnackbarManager.getInstance();
                // Duration and callback are read from the snackbar before the lock is taken. Every
                // read and write of the manager state below happens inside synchronized
                // (manager.lock).
                int duration = snackbar.getDuration();
                SnackbarManager.Callback managerCallback = snackbar.managerCallback;
                synchronized (manager.lock) {
                    // If this snackbar is already the current one, only its duration is updated
                    // and its timeout rescheduled, without showing it again.
                    if (manager.isCurrentSnackbarLocked(managerCallback)) {
                        SnackbarManager.SnackbarRecord current = manager.currentSnackbar;
                        current.duration = duration;
                        manager.handler.removeCallbacksAndMessages(current);
                        manager.scheduleTimeoutLocked(manager.currentSnackbar);
                    } else {
                        // Otherwise it becomes the next record, reusing an existing next record
                        // for the same callback.
                        if (manager.isNextSnackbarLocked(managerCallback)) {
                            manager.nextSnackbar.duration = duration;
                        } else {
                            manager.nextSnackbar = new SnackbarManager.SnackbarRecord(duration, managerCallback);
                        }
                        SnackbarManager.SnackbarRecord current = manager.currentSnackbar;
                        // With no current record, or when cancelSnackbarLocked returns false, the
                        // current slot is cleared and the next record is shown at once.
                        if (current == null || !manager.cancelSnackbarLocked(current, 4)) {
                            manager.currentSnackbar = null;
                            manager.showNextSnackbarLocked();
                        }
                    }
                }
            } else {
                try {
                    // Any exception from the dismissal is logged and swallowed.
                    snackbar.dispatchDismiss(3);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }



    }

    /**
     * Static, so the product list and pendingSku outlive any single activity; onCreate points its
     * listener and context at the newest instance.
     */
    public static final StoreAdapter adapter
            = new StoreAdapter(FeatureFlags.getInstance().products);
    /**
     * ConnectivityManager delivers these callbacks off the main thread, so each one hops to the UI
     * thread before updateConnectionState touches views.
     */
    public ConnectivityManager.NetworkCallback networkCallback
            = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionState();
                }
            });
        }

        @Override
        public void onLost(Network network) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateConnectionState();
                }
            });
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the same lock as onStop and the purchase-result refresh, so rebinding the shared
        // adapter to this instance does not interleave with them.
        synchronized (adapter) {

            adapter.listener = this;
            adapter.context = this;
            super.onCreate(savedInstanceState);
            AppUtils.limitFontScale(this);
            this.setContentView(R.layout.activity_store);
            ListView lv = findViewById(R.id.itemsList);
            lv.setAdapter(adapter);

            try {
                LayoutInflater inflater = getLayoutInflater();
                View header = inflater.inflate(R.layout.store_intro,
                        null);
                lv.addHeaderView(header);
                ((TextView) findViewById(R.id.Store_intro_text)).setText(CameraGlobals.storeIntro);
            } catch (Exception e) {
                // Any failure while building the header is logged together with the storeIntro
                // value, and the rest of the screen is still set up.
                Analytics.logException(new Exception("Error inflating store, resid=" + CameraGlobals.storeIntro));
            }

            View btn = findViewById(R.id.RateAppBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.setCustomKey("LastClick", "RateAppBtn");
                    AppUtils.openRatingPage(StoreActivity.this);
                }
            });

            btn = findViewById(R.id.MailUsBtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.setCustomKey("LastClick", "mailUs");
                    AppUtils.sendFeedbackEmail(StoreActivity.this);
                }
            });

            // LENGTH_INDEFINITE keeps the warning on screen until updateConnectionState dismisses
            // it once the network returns.
            this.snackbar = Snackbar.make(
                    lv, "No internet connection found.", Snackbar.LENGTH_INDEFINITE);

            // Static hook: the store instance created most recently refreshes the shared adapter
            // when LogTags reports an unlock.
            LogTags.unlockCallback = new LogTags.UnlockCallback() {
                @Override
                public void onUnlocked() {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel() {

                }
            };

            ((Button) this.findViewById(R.id.consumeBtn)).setVisibility(View.GONE);

            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Paired with the unregister call in onDestroy.
            connectivityManager.registerNetworkCallback(builder.build(), this.networkCallback);
            // The snackbar must already exist here, because updateConnectionState returns early
            // while it is null; this direct call sets the initial state before any network event.
            updateConnectionState();

        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    @Override
    public void onStop() {
        synchronized (adapter) {
            super.onStop();
        }
    }

    @Override
    public void onSelect(Product product, int pos) {
        try {
            // Any failure opening the product shows a generic toast and is logged.
            LogTags.openProduct(this, product, "Store");

        } catch (Exception e) {
            Toast.makeText(this, "There was an error. Please try again later",
                    Toast.LENGTH_SHORT).show();
            Analytics.logException(e);
        }
    }

    public void clickedOpenPsy(View btn) {
        try {
            // An analytics failure is ignored so the link still opens.
            Analytics.firebaseAnalytics.logEvent("OpenPsy", new Bundle());
        } catch (Exception e) {

        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.othercamera"));
        startActivity(browserIntent);
    }
    @Override
    public void onPurchase(Product product) {
        // Non-purchasable products only get an error toast.
        if (product.purchasable) {
            boolean purchasing = false;
            String sku = product.sku;
            c_2 billing = CameraGlobals.filterState.billing;
            // The request is made only when billing.g() returns true and the sku is non-empty;
            // otherwise purchasing stays false and pendingSku is left unchanged.
            if (billing.g() && !TextUtils.isEmpty(sku) && !TextUtils.isEmpty("inapp")) {
                try {
                    String purchasePayload = "inapp:" + sku;
                    // The payload is type, sku and a random UUID, for example
                    // "inapp:full.version:" followed by the UUID, so each attempt is distinct; it
                    // is handed to billing.k before the request.
                    purchasePayload = purchasePayload + ":" + UUID.randomUUID().toString();
                    billing.k(purchasePayload);
                    // A response code of 0 leads to the BUY_INTENT launch, 7 to the
                    // existing-purchase path, and any other code to billing.j(101, null).
                    Bundle bundle = billing.b.N4(3, billing.c_4, sku, "inapp", purchasePayload);
                    if (bundle != null) {
                        int responseCode = bundle.getInt("RESPONSE_CODE");
                        if (responseCode == 0) {
                            PendingIntent buyIntent = bundle.getParcelable("BUY_INTENT");
                            if (buyIntent != null) {
                                // This request code must match the one onActivityResult checks, or
                                // the result falls through to the superclass.
                                startIntentSenderForResult(buyIntent.getIntentSender(), 32459,
                                        new Intent(), 0, 0, 0);
                            } else {
                                billing.j(103, null);
                            }
                        } else if (responseCode == 7) {
                            // already owned: reload the caches and report the existing purchase
                            c.b.a.a.a.b_2 purchaseCache = billing.e;
                            // Looks for the sku first in billing.e's map, then in billing.f's,
                            // after calling j() on each; billing.h() runs only when neither map
                            // has it.
                            purchaseCache.j();
                            if (!purchaseCache.b.containsKey(sku)) {
                                c.b.a.a.a.b_2 subscriptionCache = billing.f;
                                subscriptionCache.j();
                                if (!subscriptionCache.b.containsKey(sku)) {
                                    billing.h();
                                }
                            }
                            c.b.a.a.a.h_2 details = billing.f(sku, billing.e);
                            // When billing.e(details) returns false, billing.j(104, null) is
                            // called and the method returns before purchasing is set, so no
                            // pending sku is recorded.
                            if (!billing.e(details)) {
                                Log.i("iabv3", "Invalid or tampered merchant id!");
                                billing.j(104, null);
                                return;
                            }
                            if (billing.g != null) {
                                // Details are looked up in billing.f when billing.e had none.
                                if (details == null) {
                                    details = billing.f(sku, billing.f);
                                }
                                billing.g.a(sku, details);
                            }
                        } else {
                            billing.j(101, null);
                        }
                    }
                    // Reached after any response code and also when the bundle is null; only an
                    // exception or the early return above skips it.
                    purchasing = true;
                } catch (Exception e) {
                    Log.e("iabv3", "Error in purchase", e);
                    billing.j(110, e);
                }
            }
            if(purchasing) {
                // Records the sku on the shared adapter only after the request went through
                // without an exception.
                this.adapter.pendingSku = product.sku;
            }

        } else {
            Toast.makeText(this, "There was an error with the purchase",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        c_2 billing = CameraGlobals.filterState.billing;
        // Becomes false for other request codes and for a null result intent, which then go to the
        // superclass.
        boolean handled = true;
        // request code of the billing purchase flow
        if (requestCode == 32459) {
            if (resultData != null) {
                int responseCode = resultData.getIntExtra("RESPONSE_CODE", 0);
                Log.d("iabv3", String.format("resultCode = %d, responseCode = %d",
                        resultCode, responseCode));
                // -1 is Activity.RESULT_OK; both it and a zero RESPONSE_CODE are needed, otherwise
                // the response code goes to billing.j. A missing RESPONSE_CODE extra reads as 0.
                if (resultCode == -1 && responseCode == 0) {
                    String purchaseData = resultData.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = resultData.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        JSONObject purchase = new JSONObject(purchaseData);
                        String productId = purchase.getString("productId");
                        boolean signatureValid;
                        try {
                            // An empty billing.d, or any exception during the check, counts as an
                            // invalid signature.
                            signatureValid = !TextUtils.isEmpty(billing.d)
                                    && b.s.a_2.K(productId, billing.d, purchaseData, dataSignature);
                        } catch (Exception e) {
                            signatureValid = false;
                        }
                        if (!signatureValid) {
                            Log.e("iabv3", "Public key signature doesn't match!");
                            billing.j(102, null);
                        } else {
                            String lastPayload = billing.c(billing.b() + ".purchase.last.v2_6", null);
                            // Classed "subs" when the last stored payload starts with "subs" or
                            // the purchase JSON has autoRenewing; for example, a last payload of
                            // "inapp:full.version:" plus a UUID and no autoRenewing gives "inapp",
                            // so the purchase is stored through billing.e instead of billing.f.
                            String purchaseType = (TextUtils.isEmpty(lastPayload) || !lastPayload.startsWith("subs"))
                                    && !purchase.has("autoRenewing") ? "inapp" : "subs";
                            (purchaseType.equals("subs") ? billing.f : billing.e)
                                    .i(productId, purchaseData, dataSignature);
                            if (billing.g != null) {
                                String purchasedSku = new c.b.a.a.a.e_2(purchaseData, dataSignature).c_4.c_4;
                                FilterState filterState = (FilterState) billing.g;
                                // Marks and saves only the first product whose sku equals
                                // productId, then stops.
                                for (Product product : FeatureFlags.getInstance().products) {
                                    if (!product.sku.equals(productId)) {
                                        continue;
                                    }
                                    product.purchased = true;
                                    product.save(filterState.context);
                                    String sku = product.sku;
                                    // For these two skus the watermark preference is also switched
                                    // off.
                                    if (sku == "advanced.camera.options" || sku == "full.version") {
                                        AppUtils.putPreferenceBoolean(filterState.context, R.string.pref_show_watermark_key, false);
                                    }
                                    break;
                                }
                                // Locked like onCreate and onStop, since the adapter is static and
                                // shared.
                                synchronized (adapter) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("iabv3", "Error in handleActivityResult", e);
                        billing.j(110, e);
                    }
                    // Runs after success, a signature mismatch and parse errors alike, clearing
                    // the payload set in onPurchase.
                    billing.k(null);
                } else {
                    billing.j(responseCode, null);
                }
            } else {
                Log.e("iabv3", "handleActivityResult: data is null!");
                handled = false;
            }
        } else {
            handled = false;
        }

        if(handled) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, resultData);

    }
}
