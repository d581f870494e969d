package app.camera.util;

import android.content.DialogInterface;

import com.draralix.CameraApp.MainMenu;

public class ExitDialogListener implements DialogInterface.OnClickListener {
    public final MainMenu activity;

    public ExitDialogListener( MainMenu activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface p1, int p2)
    {
        activity.finish();
    }
}
