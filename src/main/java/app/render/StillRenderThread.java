package app.render;

import android.view.Surface;

import app.camera.ui.CameraActivity;

/**
 * A renderer that draws its stills with the on-screen flag off (see VideoRecorder.onFrameAvailable).
 */
public class StillRenderThread extends VideoRecorder {
    public StillRenderThread(CameraActivity activity, Surface surface, int width, int height) {
        super(activity, surface, width, height);
    }
}
