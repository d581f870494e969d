package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidX Fragment: a part of an activity that its FragmentManager adds, creates and
 * shows in its container.
 */
public class Fragment {
    public boolean mHasMenu;
    /** The activity's host while added. */
    public FragmentHostCallback mHost;
    public boolean mAdded;
    public boolean mHidden;

    public FragmentActivity activity;
    public FragmentManager manager;
    public int containerId;
    public String tag;
    public View view;
    public Bundle arguments;

    public Fragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
