/*
 * Stops the editor's refresh spinner, reaching the fragment's refresh layout through the stored
 * listener.
 */
package palette.editor;

public class RefreshRunnable implements Runnable {
    public final RefreshListener listener;

    public RefreshRunnable(RefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.refreshLayout.setRefreshing(false);
    }
}
