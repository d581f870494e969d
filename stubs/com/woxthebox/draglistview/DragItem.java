package com.woxthebox.draglistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for DragListView's DragItem: the view that floats under the finger
 * while a row is dragged.
 */
public class DragItem {
    public final View view;

    public DragItem(Context context, int layoutId) {
        view = LayoutInflater.from(context).inflate(layoutId, null);
        view.setVisibility(View.GONE);
    }

    /** Called at drag start with the grabbed row and the drag view. */
    public void onBindDragView(View clickedView, View dragView) {
        Drawable background = clickedView.getBackground();
        dragView.setBackground(background == null ? null : background.getConstantState().newDrawable());
    }
}
