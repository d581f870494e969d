/*
 * Unlike AndroidX, no row is ever recycled: every change notice, including an insert of a range,
 * throws all rows away and creates and binds a new holder for each position.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidX RecyclerView (not on Maven Central). A scroll view around a LinearLayout:
 * one row per adapter position, horizontal or vertical as the LinearLayoutManager says, every row
 * built and bound again on each change notice.
 */
public class RecyclerView extends FrameLayout {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Adapter adapter;
    private LinearLayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private FrameLayout scroller;
    private LinearLayout rows;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildScroller(VERTICAL);
    }

    private void buildScroller(int orientation) {
        removeAllViews();
        scroller = orientation == HORIZONTAL ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        rows = new LinearLayout(getContext());
        rows.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroller.addView(rows, orientation == HORIZONTAL
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Kept; dividers are not drawn. */
    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        // Only a LinearLayoutManager works here; any other LayoutManager fails this cast, whereas
        // AndroidX accepts any layout manager.
        this.layoutManager = (LinearLayoutManager) layoutManager;
        buildScroller(this.layoutManager.orientation);
        bindRows();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.mObservable.views.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.mObservable.views.add(this);
        bindRows();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    void bindRows() {
        rows.removeAllViews();
        if (adapter == null) return;
        boolean reverse = layoutManager != null && layoutManager.reverseLayout;
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            // The view type is always 0 here, whereas AndroidX passes getItemViewType(position),
            // so an adapter that uses several view types gets only type 0.
            ViewHolder holder = adapter.onCreateViewHolder(rows, 0);
            adapter.onBindViewHolder(holder, pos);
            rows.addView(holder.itemView, reverse ? 0 : rows.getChildCount());
        }
    }

    public void scrollToPosition(int position) {
        if (position < 0 || position >= rows.getChildCount()) return;
        View row = rows.getChildAt(position);
        scroller.scrollTo(row.getLeft(), row.getTop());
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scroller.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return scroller.canScrollHorizontally(direction);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public final AdapterDataObservable mObservable = new AdapterDataObservable();

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public long getItemId(int position) {
            return -1;
        }
    }

    /** Tells every RecyclerView showing the adapter to rebuild its rows. */
    public static class AdapterDataObservable {
        final List<RecyclerView> views = new ArrayList<>();

        public void notifyChanged() {
            for (RecyclerView view : new ArrayList<>(views)) view.bindRows();
        }

        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemDecoration {
    }
}
