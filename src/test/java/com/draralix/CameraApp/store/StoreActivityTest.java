/*
 * Robolectric tests of StoreActivity's product list, purchase results, link buttons and offline
 * handling, and of the unlock dialog from LogTags.requestUnlock. setUp empties the FeatureFlags
 * product list and then calls startApp. startApp registers four products and installs a
 * LicenseChecker holding the public half of one RSA key pair, while purchaseResult signs purchase
 * data with whichever pair it is given. Calling startApp again inside a test repeats that
 * start-up, and the assertions after it check which purchases outlast it. tearDown empties the
 * product list again so the FeatureFlags singleton carries nothing into the next test.
 */
package com.draralix.CameraApp.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.camera.util.CameraGlobals;
import app.camera.util.store.FeatureFlags;
import app.camera.util.store.LicenseChecker;
import app.camera.util.store.LogTags;

import com.draralix.android.ColorNightVisionEffect.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * Static and created once, so every test and every repeated startApp uses the same pair; the
     * LicenseChecker's key and the signatures from purchaseResult must come from one pair for a
     * purchase to verify.
     */
    private static KeyPair keys;
    private final Application app = RuntimeEnvironment.getApplication();

    /** As MainMenu.onCreate does on every start, with a licence key the test holds. */
    private void startApp() throws Exception {
        // Generated on the first call only, so a purchase signed before a mid-test startApp still
        // matches the licence key installed by that later call.
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        // The order of these calls fixes the adapter positions the tests index by: 0
        // histogram.tiles, 1 remove.ads, 2 advanced.camera.options, 3 full.version.
        FeatureFlags.getInstance().addProduct(app, "histogram.tiles", R.string.purchase_hist_tiles, 4, R.drawable.ic_grids, 0);
        FeatureFlags.getInstance().addProduct(app, "remove.ads", R.string.remove_ads_title, 4, R.drawable.ic_remove_ads, 0);
        FeatureFlags.getInstance().addProduct(app, "advanced.camera.options", R.string.advanced_camera, 4, R.drawable.ic_advanced_camera, 0);
        FeatureFlags.getInstance().addProduct(app, "full.version", R.string.buy_all_title, 0, R.drawable.ic_full_moon, 0);
        // The licence key is the public key's X.509 encoding in Base64, with NO_WRAP keeping it on
        // one line.
        CameraGlobals.licenseChecker = new LicenseChecker(app,
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @Before
    public void setUp() throws Exception {
        // Cleared first so the list holds exactly the four products startApp adds, whatever an
        // earlier test left in the singleton.
        FeatureFlags.getInstance().products.clear();
        startApp();
    }

    @After
    public void tearDown() {
        FeatureFlags.getInstance().products.clear();
    }

    private StoreActivity store() {
        // setup() takes the activity through create, start and resume, so its views and static
        // adapter exist when this returns.
        return Robolectric.buildActivity(StoreActivity.class).setup().get();
    }

    private View row(StoreActivity store, int product) {
        ListView list = store.findViewById(R.id.itemsList);
        // Asks the static adapter for a new row view at that position instead of reading the
        // ListView's children, so the row always shows the adapter's current state, even when
        // nothing has been laid out.
        return StoreActivity.adapter.getView(product, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online installs a connected Wi-Fi NetworkInfo on the shadow ConnectivityManager; offline
        // sets the active network to null.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view in the window whose text contains the given
        // string, ignoring case, so a partial match also counts.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private Intent purchaseResult(String productId, KeyPair signer) throws Exception {
        // The signature covers exactly these bytes, so purchaseResult verifies only against the
        // public key of the pair passed in.
        String data = "{\"productId\":\"" + productId + "\",\"orderId\":\"1\",\"purchaseToken\":\"t\"}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(data.getBytes());
        // RESPONSE_CODE 0 marks a successful purchase; the signature is Base64 without line
        // breaks, like the licence key.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
    }

    @Test
    public void listsTheFourProductsLocked() {
        StoreActivity store = store();
        assertEquals(4, StoreActivity.adapter.getCount());
        int[] titles = {R.string.purchase_hist_tiles, R.string.remove_ads_title,
                R.string.advanced_camera, R.string.buy_all_title};
        for (int i = 0; i < 4; i++) {
            View row = row(store, i);
            assertEquals(store.getString(titles[i]), text(row, R.id.store_item_title));
            assertTrue(((android.widget.ImageView) row.findViewById(R.id.store_item_icon)).getDrawable() != null);
            // Before any purchase every row offers an enabled Buy button.
            assertEquals("Buy", text(row, R.id.store_item_buy));
            assertTrue(row.findViewById(R.id.store_item_buy).isEnabled());
        }
    }

    @Test
    public void unpaidPurchaseFailsAndStaysLockedAfterRestart() throws Exception {
        StoreActivity store = store();
        // Row 1 is remove.ads; the test expects the click to end in a toast naming error 101 while
        // the adapter still records the product as pending.
        row(store, 1).findViewById(R.id.store_item_buy).performClick();
        assertEquals("The purchase failed (error 101)", ShadowToast.getTextOfLatestToast());
        assertEquals("remove.ads", StoreActivity.adapter.pendingSku);

        // After startApp runs again, remove.ads must still be unpurchased and its row must still
        // read Buy.
        startApp();
        assertFalse(FeatureFlags.getInstance().isPurchased("remove.ads"));
        assertEquals("Buy", text(row(store, 1), R.id.store_item_buy));
    }

    @Test
    public void signedPurchaseMarksBoughtAndRefreshesTheList() throws Exception {
        StoreActivity store = store();
        // A one-element array so the anonymous observer can count onChanged calls.
        final int[] refreshed = {0};
        StoreActivity.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });

        // Signed with another key: refused.
        store.onActivityResult(32459, Activity.RESULT_OK, purchaseResult("advanced.camera.options",
                KeyPairGenerator.getInstance("RSA").generateKeyPair()));
        // A refused result must not mark the product as bought.
        assertFalse(FeatureFlags.getInstance().isPurchased("advanced.camera.options"));

        // The same request code, now signed with the shared pair, so this result verifies.
        store.onActivityResult(32459, Activity.RESULT_OK, purchaseResult("advanced.camera.options", keys));
        // Exactly one change notice: the refused result sent none and the accepted one sent one.
        assertEquals(1, refreshed[0]);
        assertEquals("Owned", text(row(store, 2), R.id.store_item_buy));
        // The default of true means this passes only if the purchase actually stored false for the
        // watermark preference, not if the key is simply missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(store.getString(R.string.pref_show_watermark_key), true));

        startApp();
        // The bought product stays purchased after the repeated start-up, and the one never bought
        // stays locked.
        assertTrue(FeatureFlags.getInstance().isPurchased("advanced.camera.options"));
        assertFalse(FeatureFlags.getInstance().isPurchased("remove.ads"));
    }

    @Test
    public void rateMailAndOtherAppOpenTheirPages() {
        StoreActivity store = store();
        store.findViewById(R.id.RateAppBtn).performClick();
        // The rate button opens the market details page for the app's own package.
        assertEquals("market://details?id=" + store.getPackageName(),
                shadowOf(store).getNextStartedActivity().getDataString());

        store.findViewById(R.id.MailUsBtn).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT; the test unwraps it to check
        // the SENDTO action and the bare mailto: address.
        Intent mail = shadowOf(store).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());

        ArrayList<View> found = new ArrayList<>();
        store.getWindow().getDecorView().findViewsWithText(found,
                store.getString(R.string.store_other_camera), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the other-camera string; an empty result
        // throws IndexOutOfBoundsException here.
        found.get(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.othercamera",
                shadowOf(store).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineSnackbarShowsAndGoesWhenTheNetworkComesBack() {
        // Set before the activity is built, so onCreate already sees no network.
        setOnline(false);
        StoreActivity store = store();
        assertTrue(shows(store, "No internet connection found."));
        assertFalse(row(store, 0).findViewById(R.id.store_item_buy).isEnabled());

        setOnline(true);
        // The callback is called directly with a null network; the activity must then hide the
        // snackbar and enable the Buy buttons again.
        store.networkCallback.onAvailable(null);
        assertFalse(shows(store, "No internet connection found."));
        assertTrue(row(store, 0).findViewById(R.id.store_item_buy).isEnabled());
    }

    @Test
    public void unlockOfferOpensTheStoreOrReportsCancel() {
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] result = {null};
        // Records which callback ran, so each of the two dialog buttons can be checked.
        LogTags.UnlockCallback callback = new LogTags.UnlockCallback() {
            @Override
            public void onUnlocked() {
                result[0] = "unlocked";
            }

            @Override
            public void onCancel() {
                result[0] = "cancelled";
            }
        };
        LogTags.requestUnlock(camera, "advanced.camera.options", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets the work posted by the button click finish before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancelled", result[0]);

        LogTags.requestUnlock(camera, "advanced.camera.options", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StoreActivity.class.getName(),
                shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
