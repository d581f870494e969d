package b.b.c;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for AndroidX ActionBar (R8 name b.b.c.a_2), which can't be had here: forwards to the
 * activity's platform action bar.
 */
public class a_2 {
    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** setTitle */
    public void p(CharSequence title) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    /** setBackgroundDrawable */
    public void l(Drawable drawable) {
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(drawable);
        }
    }
}
