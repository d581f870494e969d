/*
 * Holds the camera activity as a recorder listener so tasks can reach its state.
 */
package app.camera.ui;

import app.render.VideoRecorder;

public class CameraCallback implements VideoRecorder.RecorderListener {
    public final CameraActivity activity;

    public CameraCallback(CameraActivity activity) {
        this.activity = activity;
    }
}
