package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for AndroidX Fragment (androidx.fragment.app.Fragment, members under their R8 names):
 * a part of an activity that b.m.b.r adds, creates and shows in its container.
 */
public class Fragment {
    /** mHasMenu. */
    public boolean C;
    /** mHost: the activity's host while added. */
    public b.m.b.o t_2;
    /** mAdded. */
    public boolean l_2;
    /** mHidden. */
    public boolean z;

    public b.m.b.e_2 activity;
    public b.m.b.r manager;
    public int containerId;
    public String tag;
    public View view;
    public Bundle arguments;

    public Fragment() {
    }

    /** onCreate. */
    public void C(Bundle savedInstanceState) {
    }

    /** onCreateView. */
    public View M(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityCreated. */
    public void I(Bundle savedInstanceState) {
    }

    /** getActivity. */
    public b.m.b.e_2 f() {
        return activity;
    }

    /** getContext. */
    public Context i() {
        return activity;
    }

    /** setArguments. */
    public void n0(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
