package com.woxthebox.draglistview;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Stand-in for DragListView's DragItemAdapter: an adapter over a list whose rows
 * can be tapped, long-pressed and dragged by their grab view.
 */
public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** The rows' data, in order. */
    public List<T> mItemList;
    private DragCallback dragCallback;
    private int dragPosition = -1;

    /** The list that floats a dragged row (DragListView). */
    public interface DragCallback {
        boolean startDrag(View row, int position, float x, float y);

        boolean dragTouch(MotionEvent event);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        ViewHolder row = holder;
        row.itemPosition = position;
        row.dragCallback = dragCallback;
        // Hides the dragged row by its position, where DragListView's adapter matches it by the
        // item's unique id.
        holder.itemView.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
    }

    public void setDragCallback(DragCallback callback) {
        dragCallback = callback;
    }

    public void setDragPosition(int position) {
        dragPosition = position;
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        private DragCallback dragCallback;
        private int itemPosition;
        private float downX;
        private float downY;

        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress) {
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
            itemView.setOnClickListener(this::onItemClicked);
            itemView.setOnLongClickListener(this::onItemLongClicked);
        }

        private boolean startDrag(View handle) {
            if (dragCallback == null || !dragCallback.startDrag(itemView, itemPosition, downX, downY)) {
                return false;
            }
            handle.getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }

        public void onItemClicked(View view) {
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
