package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for AndroidX DividerItemDecoration: a cosmetic divider, drawn by nothing.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }
}
