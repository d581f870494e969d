/*
 * Screen that sets the inherited mode field to 1 before the base camera setup in onCreate runs.
 */
package com.draralix.CameraApp;

import android.os.Bundle;


public class CameraActivity extends app.camera.ui.CameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mode = 1;
        super.onCreate(savedInstanceState);
    }
}
