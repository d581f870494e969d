/*
 * Prepares a MediaPlayer for the video picked in MainMenu. It sets mode 2 before the base
 * CameraActivity initialises, parses the "videoUri" extra, and releases the player when destroyed.
 * A missing bundle is logged and finishes the activity.
 */
package com.draralix.CameraApp;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;

import app.analytics.core.Analytics;
import app.camera.ui.CameraActivity;

public class VideoActivity extends CameraActivity {

    public Uri videoUri;
    public MediaPlayer mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mode 2 is set before the base activity initialises
        mode = 2;

        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if(b != null) {
            videoUri = Uri.parse(b.getString("videoUri"));
            String uri = b.getString("videoUri");
            if (videoUri == null) {
                Analytics.logException(new NullPointerException("videoUri is null "));
                finish();
            }

            // MediaPlayer.create returns null when it cannot prepare the uri, which is why
            // onDestroy checks for null before releasing.
            mediaPlayer = MediaPlayer.create(this, videoUri);
        }  else {
            Analytics.logException(new NullPointerException("Bundle is null "));
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) mediaPlayer.release();
    }
}
