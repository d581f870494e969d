package c.d.d;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for FirebaseApp (its R8 name), the Firebase app initialisation, a service that can't
 * be had here: g(Context) is initializeApp; it keeps one app and logs.
 */
public class d_2 {
    private static d_2 app;

    public static synchronized d_2 g(Context context) {
        if (app == null) {
            app = new d_2();
            Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        }
        return app;
    }
}
