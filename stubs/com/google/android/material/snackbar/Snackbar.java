package com.google.android.material.snackbar;

import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Material Components' Snackbar, which can't be had here: a dark strip with the text
 * at the bottom of the screen's content, shown and dismissed through the SnackbarManager.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;

    public final SnackbarManager.Callback managerCallback = new SnackbarManager.Callback() {
        @Override
        public void show() {
            // On the main thread this runs at once, unlike Material Components, which always posts
            // show and dismiss through its handler; the view is also added and removed here
            // without any slide animation.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() == null) {
                        parent.addView(view, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                    }
                    SnackbarManager.getInstance().onShown(managerCallback);
                }
            });
        }

        @Override
        public void dismiss(int event) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                    SnackbarManager.getInstance().onDismissed(managerCallback);
                }
            });
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF323232);
        int pad = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup fallback = null;
        View current = view;
        while (current != null) {
            // Only FrameLayouts count as parents in this stub; Material Components also stops at
            // the first CoordinatorLayout, which this walk passes over.
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    fallback = (ViewGroup) current;
                    break;
                }
                fallback = (ViewGroup) current;
            }
            ViewParent next = current.getParent();
            current = next instanceof View ? (View) next : null;
        }
        if (fallback == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view");
        }
        return new Snackbar(fallback, text, duration);
    }

    public int getDuration() {
        return duration;
    }

    public void dispatchDismiss(int event) {
        SnackbarManager manager = SnackbarManager.getInstance();
        synchronized (manager.lock) {
            if (manager.isCurrentSnackbarLocked(managerCallback)) {
                manager.cancelSnackbarLocked(manager.currentSnackbar, event);
            } else if (manager.isNextSnackbarLocked(managerCallback)) {
                manager.cancelSnackbarLocked(manager.nextSnackbar, event);
            }
        }
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            SnackbarManager.getInstance().handler.post(action);
        }
    }
}
