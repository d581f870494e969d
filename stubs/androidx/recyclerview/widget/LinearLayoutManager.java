package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for AndroidX LinearLayoutManager: holds the orientation and order RecyclerView lays
 * its rows out in.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public final int orientation;
    public final boolean reverseLayout;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(orientation, reverseLayout);
    }

    public LinearLayoutManager(int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }
}
