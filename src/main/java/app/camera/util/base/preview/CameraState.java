package app.camera.util.base.preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.Locale;

import app.camera.ui.CameraActivity;
import app.camera.util.CameraGlobals;
import app.camera.util.base.settings.CameraSettings;
import app.camera.util.gl.CameraEffect;

import com.draralix.android.ColorNightVisionEffect.R;

/**
 * The state of the camera screen: its source (camera, image or video), the preview view, the
 * capture flags and the level sensor.
 */
public class CameraState implements SensorEventListener {
    public final CameraHost host;
    /** 0 image, 1 camera, 2 video. */
    public final int mode;
    public final PreviewView preview;
    public CameraSettings cameraSettings;
    /** The renderer's input texture, set on the render thread once it exists. */
    public volatile SurfaceTexture inputTexture;
    public MediaPlayer shutterSoundPlayer;

    public boolean forceApply;
    public boolean videoMode;
    public boolean videoPaused;
    public boolean takingPhoto;
    public boolean skipEffectReload;

    public int displayRotation;
    public int sensorOrientation;
    public double aspectRatio;

    public boolean hasLevelAngle;
    public double levelAngle;
    public float levelCalibration;

    public CameraState(CameraHost host, ViewGroup parent, int mode) {
        this.host = host;
        this.mode = mode;
        TexturePreview view = new TexturePreview(host.getContext(), this);
        parent.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        preview = view;
        onLevelCalibrationChanged();
    }

    public Context getCameraContext() {
        return host.getContext();
    }

    public CameraActivity getActivity() {
        return (CameraActivity) host.getContext();
    }

    public boolean isVideo() {
        return videoMode;
    }

    /**
     * Opens the source for the mode: the camera, or the shared image. Throws when it can't.
     */
    public void openSource() {
        if (cameraSettings != null) return;
        if (mode == 1) {
            cameraSettings = host.openCamera();
        } else if (mode == 0 && CameraGlobals.editedBitmap != null) {
            cameraSettings = new CameraSettings(CameraGlobals.editedBitmap.getWidth(),
                    CameraGlobals.editedBitmap.getHeight(), false);
        }
    }

    public void closeSource() {
        if (mode == 1) host.closeCamera();
        cameraSettings = null;
    }

    /**
     * (Re)starts the source's frames into the renderer's texture and reloads the effect unless
     * the caller asked to keep it.
     */
    public void restartPreview() {
        CameraActivity activity = getActivity();
        if (inputTexture != null && cameraSettings != null) {
            if (mode == 1) {
                host.startPreview(inputTexture);
            } else if (mode == 0 && activity.videoRecorder != null) {
                activity.videoRecorder.requestFrameUpdate();
            }
        }
        if (!skipEffectReload && activity.uiController != null) {
            activity.uiController.loadEffect();
        }
        skipEffectReload = false;
    }

    /**
     * Makes the effect named name the current one; keep stores the choice.
     */
    public void applyEffect(String name, boolean keep) {
        CameraActivity activity = getActivity();
        for (CameraEffect effect : activity.uiController.palettes) {
            if (effect.getName().equals(name)) {
                activity.uiController.overlay = effect;
                if (keep) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit()
                            .putString("preference_effect", name).apply();
                }
            }
        }
    }

    public void applyFilter(String name, boolean force, boolean keep, boolean reload) {
        applyEffect(name, keep);
    }

    public void setAspectRatio(double ratio) {
        if (ratio == aspectRatio) return;
        aspectRatio = ratio;
        preview.getView().requestLayout();
    }

    /** Stops the recording after an error (what and extra as a MediaRecorder reports them). */
    public void stopRecording(int what, int extra) {
        videoPaused = false;
        showError(null, R.string.camera_error);
    }

    public void reset() {
        videoMode = false;
        videoPaused = false;
        takingPhoto = false;
    }

    public void onLevelCalibrationChanged() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getCameraContext());
        levelCalibration = prefs.getFloat("preference_calibrate_level_angle", 0.0f);
    }

    public void registerSensors(boolean on) {
        SensorManager manager = (SensorManager) getCameraContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (!on) {
            manager.unregisterListener(this);
        } else if (accelerometer != null) {
            manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The device's tilt around the viewing axis, 0 when held level.
        levelAngle = Math.toDegrees(Math.atan2(event.values[0], event.values[1]));
        hasLevelAngle = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shows a toast from any thread, offsetDp above the bottom.
     */
    public void showToast(Object boxer, final String message, final int offsetDp) {
        final Context context = getCameraContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        (int) (offsetDp * context.getResources().getDisplayMetrics().density));
                toast.show();
            }
        });
    }

    public void showError(Object boxer, int resId) {
        showToast(boxer, getCameraContext().getString(resId), 0);
    }

    /**
     * A short label for a picture size, e.g. "4:3, 12.0 MP".
     */
    public static String getResolutionDescription(Resources res, int width, int height, boolean burst) {
        int a = width, b = height;
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        String text = String.format(Locale.US, "%d:%d, %.1f MP", width / Math.max(a, 1),
                height / Math.max(a, 1), width * (double) height / 1e6);
        return burst ? text : text + ", " + res.getString(R.string.no_burst);
    }
}
