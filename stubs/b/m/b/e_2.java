package b.m.b;

import android.app.Activity;

/**
 * Stand-in for AndroidX FragmentActivity (R8 name b.m.b.e_2), which can't be had here: a plain
 * platform Activity with its fragment manager.
 */
public class e_2 extends Activity {
    private r fragmentManager;

    /** getSupportFragmentManager: one per activity. */
    public r x() {
        if (fragmentManager == null) {
            fragmentManager = new r(this);
        }
        return fragmentManager;
    }
}
