/*
 * Restarts the activity's camera preview through a callback, first flagging that onResume should
 * skip the effect reload.
 */
package app.camera.ui;

public class CameraResumeTask implements Runnable {
    public final CameraCallback owner;

    public CameraResumeTask(CameraCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        owner.activity.cameraState.skipEffectReload = true;
        owner.activity.cameraState.restartPreview();
    }
}
