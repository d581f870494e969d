/*
 * Keeps the editor fragment so RefreshRunnable can reach that fragment's refresh layout.
 */
package palette.editor;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final GradientEditorFragment fragment;

    public RefreshListener(GradientEditorFragment fragment) {
        this.fragment = fragment;
    }

}
