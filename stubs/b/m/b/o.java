package b.m.b;

import android.app.Activity;

/**
 * Stand-in for AndroidX FragmentHostCallback (R8 name b.m.b.o): the fragments' link to their
 * activity.
 */
public class o {
    public final Activity activity;

    public o(Activity activity) {
        this.activity = activity;
    }

    /** onSupportInvalidateOptionsMenu. */
    public void j() {
        activity.invalidateOptionsMenu();
    }
}
