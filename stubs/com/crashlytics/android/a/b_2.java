package com.crashlytics.android.a;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers, an event-reporting service that can't be had here: each
 * custom event goes to the log with its attributes.
 */
public class b_2 {
    private static b_2 instance;

    public static synchronized b_2 c() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public void a(u event) {
        Log.d("Answers", event.name + " " + event.c.values);
    }
}
