package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for FirebaseApp, the Firebase app initialisation, a service that can't
 * be had here: it keeps one app and logs.
 */
public class FirebaseApp {
    private static FirebaseApp app;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (app == null) {
            app = new FirebaseApp();
            Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        }
        return app;
    }
}
