/*
 * Writes exceptions, messages and custom keys to the Android log under one tag. logEvent and
 * logValue wrap a single key/value in a Bundle and pass it to Firebase Analytics through send.
 * Events are dropped until firebaseAnalytics has been assigned.
 */
package app.analytics.core;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's crash and event reporting. Events go to Firebase Analytics once MainMenu has set it;
 * crash reports, keys and messages go to the log. Never throws.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    /**
     * Stays null until assigned from outside; send checks it on every event rather than failing.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null", so the log call always gets a
        // message.
        Log.i(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void setCustomKey(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void setInt(String key, int value) {
        setCustomKey(key, String.valueOf(value));
    }

    public static void setBool(String key, boolean value) {
        setCustomKey(key, String.valueOf(value));
    }

    public static void logEvent(String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        // The key serves both as the event name and as the name of its single parameter.
        send(key, params);
    }

    public static void logValue(String key, int value) {
        Bundle params = new Bundle();
        params.putInt(key, value);
        send(key, params);
    }

    private static void send(String name, Bundle params) {
        try {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(name, params);
            }
        } catch (Exception e) {
            Log.e(TAG, "logEvent", e);
        }
    }
}
