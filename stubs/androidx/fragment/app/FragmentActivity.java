package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX FragmentActivity, which can't be had here: a plain platform Activity with
 * its fragment manager.
 */
public class FragmentActivity extends Activity {
    private FragmentManager fragmentManager;

    /** One per activity. */
    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }
}
