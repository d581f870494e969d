/*
 * List item listener that applies the clicked item's label as an effect; when the camera state's
 * mode is 2 it does so only if forceApply is set. Long clicks return false and dismissals do
 * nothing.
 */
package app.camera.util;

import app.camera.util.base.preview.CameraState;
import app.camera.util.prefs.ListItem;

public class ItemPreviewListener implements ListItem.ListItemListener {
    public final Presenter panel;

    public ItemPreviewListener( Presenter panel ) {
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
    public void onItemClick( ListItem item )
    {
        CameraState state = panel.container.cameraState;
        String name = item.label;
        if (state.mode != 2 || state.forceApply)
            state.applyEffect(name, true);
    }
}
