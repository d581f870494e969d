package app.camera.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AppUtils {
    public static DisplayMetrics displayMetrics;

    public static void loadDisplayMetrics(Activity activity) {
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }
}
