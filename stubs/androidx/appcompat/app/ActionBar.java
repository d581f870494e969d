package androidx.appcompat.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for AndroidX ActionBar, which can't be had here: forwards to the activity's platform
 * action bar.
 */
public class ActionBar {
    private final Activity activity;

    public ActionBar(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(CharSequence title) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        } else {
            activity.setTitle(title);
        }
    }

    public void setBackgroundDrawable(Drawable drawable) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(drawable);
        }
    }
}
