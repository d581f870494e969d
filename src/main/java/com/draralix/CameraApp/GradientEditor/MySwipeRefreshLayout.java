/*
 * A swipe-to-refresh container that asks a separately set view, not its own child, whether content
 * can scroll up. With no view set it reports that it cannot, so a pull can always start a refresh.
 */
package com.draralix.CameraApp.GradientEditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public View scrollingView;
    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean canChildScrollUp() {
        if (scrollingView != null) {
            return scrollingView.canScrollVertically(-1);
        }
        else {
            return false;
        }
    }
    public void setScrollingView(View scrollingView) {
        this.scrollingView = scrollingView;
    }
}
