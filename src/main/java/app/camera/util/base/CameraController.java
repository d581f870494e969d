/*
 * Wraps the legacy android.hardware.Camera as the screen's CameraHost. openCamera opens the camera
 * at cameraId, records its sensor orientation in the activity's cameraState, builds CameraSettings
 * from the preview size and facing, and sends each preview frame to the screen's uiController.
 * startPreview then points that open camera at the renderer's texture, and closeCamera undoes both
 * steps. cameraId is restored from the saved bundle and advanced by nextCamera, which takes effect
 * only at the next openCamera. The exposure and settings methods read or write the open camera's
 * parameters.
 */
package app.camera.util.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import app.camera.ui.CameraActivity;
import app.camera.util.base.preview.CameraHost;
import app.camera.util.base.settings.CameraSettings;

/**
 * The device camera of the camera screen (android.hardware.Camera).
 */
public class CameraController implements CameraHost {
    /**
     * Cast to CameraActivity inside the preview callback, so it must be one while a camera is
     * open.
     */
    public final CameraBaseActivity activity;
    /**
     * Null while closed; startPreview and closeCamera do nothing in that state.
     */
    public Camera camera;
    public int cameraId;
    /**
     * Refilled on each openCamera and read later for the shutter-sound flag.
     */
    public final Camera.CameraInfo info = new Camera.CameraInfo();

    public CameraController(CameraBaseActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        if (savedInstanceState != null) {
            // With no saved state the id stays 0, the first camera.
            cameraId = savedInstanceState.getInt("cameraId", 0);
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public CameraSettings openCamera() {
        camera = Camera.open(cameraId);
        // A null camera becomes a RuntimeException naming the id, keeping CameraHost's rule that
        // openCamera throws when it can't open.
        if (camera == null) throw new RuntimeException("Camera " + cameraId + " can't be opened");
        Camera.getCameraInfo(cameraId, info);
        activity.cameraState.sensorOrientation = info.orientation;
        // The settings take the camera's current preview size at open time; nothing here changes
        // it first.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final CameraSettings settings = new CameraSettings(size.width, size.height,
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Each preview frame feeds the effect's histogram.
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera c) {
                // Frames that arrive before uiController exists are dropped.
                CameraActivity screen = (CameraActivity) activity;
                if (screen.uiController != null) screen.uiController.onPreviewFrame(data);
            }
        });
        return settings;
    }

    @Override
    public void startPreview(SurfaceTexture texture) {
        if (camera == null) return;
        try {
            // setPreviewTexture declares IOException, which is rethrown unchecked; the texture
            // must be set before startPreview.
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    @Override
    public void closeCamera() {
        if (camera == null) return;
        // The callback is cleared before release so no frame reaches uiController once the camera
        // is gone.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Nulling lets openCamera run again and makes repeated closes harmless.
        camera = null;
    }

    /** The next camera's id, going round. */
    public void nextCamera() {
        // With 2 cameras, id 1 becomes 0; Math.max keeps the modulo off zero when no camera is
        // reported.
        cameraId = (cameraId + 1) % Math.max(1, Camera.getNumberOfCameras());
    }

    public void setExposureCompensation(int value) {
        // Needs an open camera, since camera is dereferenced without a check.
        Camera.Parameters params = camera.getParameters();
        params.setExposureCompensation(value);
        camera.setParameters(params);
    }

    /** Locks or unlocks the auto exposure; returns the new lock state. */
    public boolean toggleExposureLock() {
        Camera.Parameters params = camera.getParameters();
        // Flips whatever lock the camera currently reports, so two calls restore the original
        // state.
        boolean lock = !params.getAutoExposureLock();
        params.setAutoExposureLock(lock);
        camera.setParameters(params);
        return lock;
    }

    /**
     * The arguments the camera settings read: the camera's sizes and abilities, and the mode.
     */
    public Bundle getSettingsArguments(int mode) {
        Bundle b = new Bundle();
        b.putInt("cameraId", cameraId);
        b.putInt("nCameras", Camera.getNumberOfCameras());
        b.putString("camera_api", "Camera");
        b.putInt("photoEditMode", mode);
        // Without an open camera only the id, count, api name and mode are written.
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            Camera.Size preview = p.getPreviewSize();
            b.putInt("preview_width", preview.width);
            b.putInt("preview_height", preview.height);
            putSizes(b, "preview", p.getSupportedPreviewSizes());
            putSizes(b, "video", p.getSupportedVideoSizes());
            List<Camera.Size> pictures = p.getSupportedPictureSizes();
            putSizes(b, "resolution", pictures);
            // Every supported picture size is marked as burst-capable.
            if (pictures != null) {
                boolean[] burst = new boolean[pictures.size()];
                java.util.Arrays.fill(burst, true);
                b.putBooleanArray("resolution_supports_burst", burst);
            }
            Camera.Size picture = p.getPictureSize();
            b.putInt("resolution_width", picture.width);
            b.putInt("resolution_height", picture.height);
            b.putBoolean("supports_face_detection", p.getMaxNumDetectedFaces() > 0);
            // The camera API reports a range of 0 to 0 when exposure compensation is unsupported.
            b.putBoolean("supports_exposure_compensation",
                    p.getMinExposureCompensation() != 0 || p.getMaxExposureCompensation() != 0);
            b.putInt("exposure_compensation_min", p.getMinExposureCompensation());
            b.putInt("exposure_compensation_max", p.getMaxExposureCompensation());
            b.putBoolean("supports_video_stabilization", p.isVideoStabilizationSupported());
            b.putBoolean("can_disable_shutter_sound", info.canDisableShutterSound);
        }
        return b;
    }

    public static void putSizes(Bundle b, String name, List<Camera.Size> sizes) {
        // A null list writes no keys; otherwise name "video" gives the parallel arrays
        // "video_widths" and "video_heights".
        if (sizes == null) return;
        int[] widths = new int[sizes.size()];
        int[] heights = new int[sizes.size()];
        for (int i = 0; i < sizes.size(); i++) {
            widths[i] = sizes.get(i).width;
            heights[i] = sizes.get(i).height;
        }
        b.putIntArray(name + "_widths", widths);
        b.putIntArray(name + "_heights", heights);
    }
}
