package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK, an ad service that can't be had here: initialising
 * it only logs; no ads are loaded.
 */
public class MobileAds {

    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize " + context.getPackageName());
    }
}
