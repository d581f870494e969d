/*
 * Click handler that requests an unlock of the advanced camera options for the activity; only the
 * success callback unlocks the opacity slider, while cancelling leaves it unchanged.
 */
package app.camera.util;

import android.view.View;

import app.camera.util.store.LogTags;

public class LockButtonListener implements View.OnClickListener {
    public final Presenter panel;

    public LockButtonListener( Presenter panel ) {
        this.panel = panel;
    }

    @Override
    public void onClick( View v )
    {
        LogTags.requestUnlock(panel.container, "advanced.camera.options", new LogTags.UnlockCallback() {
            @Override
            public void onUnlocked() {
                panel.opacityBar.setLocked(false);
            }
            @Override
            public void onCancel() {}
        });
    }
}
