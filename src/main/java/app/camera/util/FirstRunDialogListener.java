/*
 * Dialog button handler that marks the first run as done in shared preferences, with apply writing
 * asynchronously, then calls the activity's saveVersionCode about 150 ms later.
 */
package app.camera.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.draralix.CameraApp.MainMenu;

public class FirstRunDialogListener implements DialogInterface.OnClickListener
{
    public final SharedPreferences.Editor editor;
    public final MainMenu activity;

    public FirstRunDialogListener( MainMenu activity, SharedPreferences.Editor editor ) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        editor.putBoolean("done_first_time", true);
        editor.apply();
        // The Handler binds to the clicking thread's looper, which is the main thread for dialog
        // clicks.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                activity.saveVersionCode();
            }
        }, 150);
    }
}
