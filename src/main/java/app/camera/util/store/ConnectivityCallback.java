package app.camera.util.store;

import android.net.ConnectivityManager;

/** Watches the network for the interstitial ad; registered once per process. */
public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    public final String interstitialAdId;

    public ConnectivityCallback(String interstitialAdId) {
        this.interstitialAdId = interstitialAdId;
        LogTags.callbackRegistered = true;
    }
}
