package com.draralix.CameraApp;

import android.os.Bundle;

import app.camera.util.ui.BaseCameraActivity;

public class CameraActivity extends BaseCameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity sees this mode during its own setup.
        inputMode = 1;
        super.onCreate(savedInstanceState);
    }
}
