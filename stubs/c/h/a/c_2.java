package c.h.a;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Stand-in for DragListView's DragItemAdapter (R8 name c.h.a.c): an adapter over a list whose rows
 * can be tapped, long-pressed and dragged by their grab view.
 */
public abstract class c_2<T, VH extends c_2.b_2> extends RecyclerView.Adapter<VH> {
    /** The rows' data, in order. */
    public List<T> f;
    private DragCallback dragCallback;
    private int dragPosition = -1;

    /** The list that floats a dragged row (DragListView). */
    public interface DragCallback {
        boolean startDrag(View row, int position, float x, float y);

        boolean dragTouch(MotionEvent event);
    }

    @Override
    public int a() {
        return f == null ? 0 : f.size();
    }

    @Override
    public void c(VH holder, int position) {
        b_2 row = holder;
        row.itemPosition = position;
        row.dragCallback = dragCallback;
        holder.a.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
    }

    public void setDragCallback(DragCallback callback) {
        dragCallback = callback;
    }

    public void setDragPosition(int position) {
        dragPosition = position;
    }

    /** DragItemAdapter.ViewHolder. */
    public abstract static class b_2 extends RecyclerView.ViewHolder {
        private DragCallback dragCallback;
        private int itemPosition;
        private float downX;
        private float downY;

        public b_2(View itemView, int handleResId, boolean dragOnLongPress) {
            super(itemView);
            View handle = itemView.findViewById(handleResId);
            if (handle != null) {
                handle.setOnTouchListener((v, event) -> {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                        return !dragOnLongPress && startDrag(v);
                    }
                    return dragCallback != null && dragCallback.dragTouch(event);
                });
                if (dragOnLongPress) {
                    handle.setOnLongClickListener(this::startDrag);
                }
            }
            itemView.setOnClickListener(this::w);
            itemView.setOnLongClickListener(this::x);
        }

        private boolean startDrag(View handle) {
            if (dragCallback == null || !dragCallback.startDrag(a, itemPosition, downX, downY)) {
                return false;
            }
            handle.getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        /** onItemClicked. */
        public void w(View view) {
        }

        /** onItemLongClicked. */
        public boolean x(View view) {
            return false;
        }
    }
}
