package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID, a server that can't be had here: the token is made on the
 * device (a random id) and kept in its shared preferences with the app version it was made for.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    Context context;
    public final Metadata metadata = new Metadata();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    /** The stored token, or null when there is none yet. */
    public Store.Token getTokenWithoutTriggeringSync() {
        final SharedPreferences prefs = prefs();
        return prefs.contains("token") ? new Store.Token(prefs.getString("appVersion", "")) : null;
    }

    /** Makes a new token for the current app version. */
    public void startSync() {
        final String token = UUID.randomUUID().toString();
        prefs().edit().putString("token", token).putString("appVersion", metadata.getAppVersionCode()).apply();
        Log.d("FirebaseInstanceId", "new token " + token);
    }

    /** The app's details a token is made for. */
    public class Metadata {
        public String getAppVersionCode() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
