/*
 * Starts the camera screen in mode 0 for image use, after checking that the launching intent
 * carried extras and that both shared bitmaps in CameraGlobals exist; any failed check is logged
 * and finish() is called.
 */
package com.draralix.CameraApp;

import android.os.Bundle;

import app.camera.util.CameraGlobals;
import app.camera.ui.CameraActivity;

import app.analytics.core.Analytics;

public class ImageActivity extends CameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mode = 0;
        if(getIntent().getExtras() != null){
            if(CameraGlobals.previewBitmap == null || CameraGlobals.originalBitmap == null){
                Analytics.logException(new NullPointerException("Background bitmap is null "));
                finish();
            }
        }
        else{
            Analytics.logException(new NullPointerException("Bundle is null "));
            finish();
        }
        // finish() does not leave this method, so the base setup still runs after a failed check.
        super.onCreate(savedInstanceState);
    }
}
