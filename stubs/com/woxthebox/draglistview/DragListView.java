package com.woxthebox.draglistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.swipe.ListSwipeHelper;

import java.util.List;

/**
 * Stand-in for DragListView (com.woxthebox.draglistview): a list
 * whose rows are dragged by their grab view; the drag item floats under the finger and the row
 * moves to where it is dropped.
 */
public class DragListView extends FrameLayout implements DragItemAdapter.DragCallback {

    public static class DragListListenerAdapter {
        public void onItemDragStarted(int position) {
        }

        public void onItemDragEnded(int fromPosition, int toPosition) {
        }
    }

    public final RecyclerView recyclerView;
    public DragListListenerAdapter dragListListener;
    public ListSwipeHelper.OnSwipeListenerAdapter swipeListener;
    public DragItemAdapter adapter;
    public DragItem dragItem;
    public boolean canDragHorizontally = true;
    private int dragFrom = -1;
    private float startX;
    private float startY;
    private int startLeft;
    private int startTop;
    private int rowHeight;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setDragListListener(DragListListenerAdapter listener) {
        dragListListener = listener;
    }

    /**
     * Only stored; no swipe helper is attached, so swipes are never reported, unlike DragListView,
     * which attaches a ListSwipeHelper to the list.
     */
    public void setSwipeListener(ListSwipeHelper.OnSwipeListenerAdapter listener) {
        swipeListener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * hasFixedItemSize is ignored here; DragListView passes it to setHasFixedSize.
     */
    public void setAdapter(DragItemAdapter adapter, boolean hasFixedItemSize) {
        this.adapter = adapter;
        adapter.setDragCallback(this);
        recyclerView.setAdapter(adapter);
    }

    public DragItemAdapter getAdapter() {
        return adapter;
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        this.canDragHorizontally = canDragHorizontally;
    }

    public void setCustomDragItem(DragItem item) {
        if (dragItem != null) {
            removeView(dragItem.view);
        }
        dragItem = item;
        addView(item.view);
    }

    @Override
    public boolean startDrag(View row, int position, float x, float y) {
        if (dragFrom >= 0) {
            return false;
        }
        int[] rowAt = new int[2];
        int[] listAt = new int[2];
        row.getLocationOnScreen(rowAt);
        getLocationOnScreen(listAt);
        dragFrom = position;
        startX = x;
        startY = y;
        startLeft = rowAt[0] - listAt[0];
        startTop = rowAt[1] - listAt[1];
        rowHeight = row.getHeight();
        if (dragItem != null) {
            dragItem.onBindDragView(row, dragItem.view);
            dragItem.view.setLayoutParams(new LayoutParams(row.getWidth(), rowHeight));
            dragItem.view.setTranslationX(startLeft);
            dragItem.view.setTranslationY(startTop);
            dragItem.view.setVisibility(VISIBLE);
        }
        adapter.setDragPosition(position);
        row.setVisibility(INVISIBLE);
        if (dragListListener != null) {
            dragListListener.onItemDragStarted(position);
        }
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean dragTouch(MotionEvent event) {
        if (dragFrom < 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && dragItem != null) {
            dragItem.view.setTranslationY(startTop + event.getRawY() - startY);
            if (canDragHorizontally) {
                dragItem.view.setTranslationX(startLeft + event.getRawX() - startX);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = dragFrom;
            int to = from;
            // The drop row comes only from the vertical distance in whole row heights (from 2, 130
            // px down with 60 px rows gives 2 + round(2.17) = 4, clamped to the last index),
            // whereas DragListView moves rows live under the dragged view and scrolls near the
            // edges.
            if (rowHeight > 0) {
                to = Math.max(0, Math.min(adapter.getItemCount() - 1, from + Math.round((event.getRawY() - startY) / rowHeight)));
            }
            List items = adapter.mItemList;
            items.add(to, items.remove(from));
            dragFrom = -1;
            adapter.setDragPosition(-1);
            if (dragItem != null) {
                dragItem.view.setVisibility(GONE);
            }
            adapter.mObservable.notifyChanged();
            if (dragListListener != null) {
                dragListListener.onItemDragEnded(from, to);
            }
        }
        return true;
    }
}
