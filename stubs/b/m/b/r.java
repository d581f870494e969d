package b.m.b;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX FragmentManager (R8 name b.m.b.r): one per activity; adds fragments, puts
 * their views in their containers and keeps the added ones.
 */
public class r {
    public final e_2 activity;
    public final o host;
    public final List<Fragment> fragments = new ArrayList<>();

    public r(e_2 activity) {
        this.activity = activity;
        host = new o(activity);
    }

    /** Adds the fragment; replace first removes the fragments already in its container. */
    public void add(Fragment fragment, int containerId, String tag, boolean replace) {
        ViewGroup container = containerId != 0 ? (ViewGroup) activity.findViewById(containerId) : null;
        if (replace) {
            for (Fragment old : new ArrayList<>(fragments)) {
                if (old.containerId == containerId) {
                    remove(old);
                }
            }
        }
        fragment.activity = activity;
        fragment.manager = this;
        fragment.containerId = containerId;
        fragment.tag = tag;
        fragment.t_2 = host;
        fragment.l_2 = true;
        fragments.add(fragment);
        fragment.C(null);
        if (container != null) {
            fragment.view = fragment.M(LayoutInflater.from(activity), container, null);
            if (fragment.view != null) {
                container.addView(fragment.view);
            }
            fragment.I(null);
        } else if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).showDialog();
        }
    }

    public void remove(Fragment fragment) {
        fragments.remove(fragment);
        if (fragment.view != null && fragment.view.getParent() != null) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.l_2 = false;
        fragment.t_2 = null;
    }
}
