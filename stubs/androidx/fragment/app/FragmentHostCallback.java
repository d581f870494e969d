package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX FragmentHostCallback: the fragments' link to their activity.
 */
public class FragmentHostCallback {
    public final Activity activity;

    public FragmentHostCallback(Activity activity) {
        this.activity = activity;
    }

    public void onSupportInvalidateOptionsMenu() {
        activity.invalidateOptionsMenu();
    }
}
