package c.i.a;

import android.util.Log;

/**
 * Stand-in for a crash-log facade (R8 name c.i.a.a, Crashlytics-style log / logException): writes
 * to the log.
 */
public class a_2 {
    public static void e(String message) {
        Log.e("Crash", message);
    }

    public static void g(Throwable throwable) {
        Log.e("Crash", "non-fatal", throwable);
    }
}
