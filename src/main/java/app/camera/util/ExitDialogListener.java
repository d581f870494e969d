/*
 * Dialog button handler that finishes the main menu activity whichever button was pressed, since
 * the button index is never read.
 */
package app.camera.util;

import android.content.DialogInterface;

import com.draralix.CameraApp.MainMenu;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainMenu activity;

    public ExitDialogListener( MainMenu activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
