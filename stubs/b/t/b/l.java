package b.t.b;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for AndroidX DividerItemDecoration (R8 name b.t.b.l): a cosmetic divider, drawn by nothing.
 */
public class l extends RecyclerView.ItemDecoration {
    public final int orientation;

    public l(Context context, int orientation) {
        this.orientation = orientation;
    }
}
