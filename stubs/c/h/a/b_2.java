package c.h.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for DragListView's DragItem (R8 name c.h.a.b): the view that floats under the finger
 * while a row is dragged.
 */
public class b_2 {
    public final View view;

    public b_2(Context context, int layoutId) {
        view = LayoutInflater.from(context).inflate(layoutId, null);
        view.setVisibility(View.GONE);
    }

    /** onBindDragView: called at drag start with the grabbed row and the drag view. */
    public void b(View clickedView, View dragView) {
        Drawable background = clickedView.getBackground();
        dragView.setBackground(background == null ? null : background.getConstantState().newDrawable());
    }
}
