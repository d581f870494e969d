package app.camera.util.base.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;

import app.camera.util.base.settings.CameraSettings;

/**
 * What the camera state needs from the app: its context and the device camera.
 */
public interface CameraHost {
    Context getContext();

    /** Opens the current camera; throws when it can't be opened. */
    CameraSettings openCamera();

    /** Starts the camera preview into the texture. */
    void startPreview(SurfaceTexture texture);

    void closeCamera();
}
