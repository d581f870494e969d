package app.camera.util.prefs;

import com.draralix.CameraApp.Preferences.Horizontal_items;

/**
 * Posted to a list so it scrolls to the item once its rows are laid out.
 */
public class ScrollToItem implements Runnable {
    public final Horizontal_items list;
    public final int position;

    public ScrollToItem(Horizontal_items list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public void run() {
        list.recyclerView.scrollToPosition(position);
    }
}
