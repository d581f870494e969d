package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for androidx.core's ContextCompat (an AAR on Google Maven, not reachable here):
 * the permission check and the colour lookup the app calls.
 */
public class ContextCompat {

    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
