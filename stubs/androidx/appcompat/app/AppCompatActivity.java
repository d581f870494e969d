package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for AndroidX AppCompatActivity, which can't be had here: a FragmentActivity whose
 * support action bar is the platform one.
 */
public class AppCompatActivity extends FragmentActivity {
    /** Never null; wraps the platform action bar, which may be missing. */
    public ActionBar getSupportActionBar() {
        return new ActionBar(this);
    }
}
