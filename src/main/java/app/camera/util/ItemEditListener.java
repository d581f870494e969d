/*
 * List item listener that applies the clicked item's label as a filter on the camera state unless
 * its mode is 2; long clicks return false, leaving them unhandled, and dismissals do nothing.
 */
package app.camera.util;

import app.camera.util.base.preview.CameraState;
import app.camera.util.prefs.ListItem;

public class ItemEditListener implements ListItem.ListItemListener {
    public final Presenter panel;

    public ItemEditListener( Presenter panel ) {
        this.panel = panel;
    }

    @Override
    public boolean onItemLongClick( ListItem item, int position ) {
        return false;
    }

    @Override
    public void onItemDismissed( ListItem item ) {

    }

    @Override
    public void onItemClick( ListItem item ) {
        CameraState state = panel.container.cameraState;
        String name = item.label;
        if(state.mode != 2)
            state.applyFilter(name,false, true, true);
    }
}
