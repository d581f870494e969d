/*
 * Unlike AndroidX, which follows the host's lifecycle, add() runs onCreate, onCreateView and
 * onActivityCreated all at once.
 */
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX FragmentManager: one per activity; adds fragments, puts
 * their views in their containers and keeps the added ones.
 */
public class FragmentManager {
    public final FragmentActivity activity;
    public final FragmentHostCallback host;
    public final List<Fragment> fragments = new ArrayList<>();

    public FragmentManager(FragmentActivity activity) {
        this.activity = activity;
        host = new FragmentHostCallback(activity);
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
        fragment.mHost = host;
        fragment.mAdded = true;
        fragments.add(fragment);
        fragment.onCreate(null);
        if (container != null) {
            fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
            if (fragment.view != null) {
                container.addView(fragment.view);
            }
            fragment.onActivityCreated(null);
        } else if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).showDialog();
        }
    }

    /**
     * Unlike AndroidX, removal calls none of onDestroyView, onDestroy or onDetach.
     */
    public void remove(Fragment fragment) {
        fragments.remove(fragment);
        if (fragment.view != null && fragment.view.getParent() != null) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.mAdded = false;
        fragment.mHost = null;
    }
}
