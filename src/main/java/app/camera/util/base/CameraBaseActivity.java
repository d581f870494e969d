package app.camera.util.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.analytics.core.Analytics;
import app.camera.base.save.PhotoSaveTask;
import app.camera.ui.CameraActivity;
import app.camera.ui.CameraCallback;
import app.camera.ui.CameraSettingsFragment;
import app.camera.ui.RotationController;
import app.camera.ui.ShutterSoundView;
import app.camera.util.CameraGlobals;
import app.camera.util.base.preview.CameraState;
import app.camera.util.base.settings.CameraSettings;
import app.camera.util.gl.CameraEffect;
import app.render.VideoRecorder;

import com.draralix.CameraApp.cameralib.OpenGalleryActivity;
import com.draralix.android.ColorNightVisionEffect.R;

/**
 * The camera screen: sets its layout, creates the camera state, the rotation controller and the
 * renderer, and handles the buttons the layout wires with android:onClick.
 */
public class CameraBaseActivity extends Activity {
    public static final String SETTINGS_TAG = "Camera_preferences";
    public static final int REQUEST_SAVE_LOCATION = 42;
    public static final int RESULT_OPEN_FAILED = 99;

    /** 0 image, 1 camera, 2 video; set by the subclass before onCreate. */
    public int mode;
    public CameraState cameraState;
    public CameraController controller;
    public RotationController rotationController;
    public OrientationEventListener orientationListener;
    public boolean resumed;
    public boolean maxBrightness;

    public SurfaceTexture previewSurface;
    public int previewWidth;
    public int previewHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_screen);
        if (controller == null) controller = new CameraController(this, savedInstanceState);
        cameraState = new ShutterSoundView(controller, (ViewGroup) findViewById(R.id.preview_container), mode);
        rotationController = new RotationController(this);
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) return;
                int rounded = ((degrees + 45) / 90 * 90) % 360;
                if (rounded != rotationController.orientation) {
                    rotationController.orientation = rounded;
                    rotationController.updateLayout();
                }
            }
        };
    }

    /** Opens the camera, image or video; when that fails the screen finishes with RESULT_OPEN_FAILED. */
    private boolean openSource() {
        try {
            cameraState.openSource();
        } catch (RuntimeException e) {
            Analytics.logException(e);
            setResult(RESULT_OPEN_FAILED);
            finish();
            return false;
        }
        attachSource();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (!openSource()) return;
        cameraState.registerSensors(true);
        orientationListener.enable();
        rotationController.updateLayout();
        startRenderer();
    }

    @Override
    public void onPause() {
        resumed = false;
        orientationListener.disable();
        cameraState.registerSensors(false);
        cameraState.stopRecording();
        stopRenderer();
        cameraState.closeSource();
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cameraId", controller.cameraId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SAVE_LOCATION && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri tree = data.getData();
            try {
                getContentResolver().takePersistableUriPermission(tree,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException e) {
                Analytics.logException(e);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(PhotoSaveTask.PREF_SAVE_LOCATION, tree.toString()).apply();
        }
    }

    /** Closes the camera settings when they are shown, else leaves. */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().popBackStackImmediate()) return;
        super.onBackPressed();
    }

    /** Gives the effects the opened source. */
    public void attachSource() {
        CameraSettings settings = cameraState.cameraSettings;
        CameraActivity screen = (CameraActivity) this;
        if (settings == null || screen.uiController == null) return;
        if (screen.uiController.overlay != null) screen.uiController.overlay.attachSettings(settings);
        for (CameraEffect effect : screen.uiController.palettes) effect.attachSettings(settings);
    }

    /** The preview surface came, changed or went (null). */
    public void onPreviewSurfaceReady(SurfaceTexture surface, int width, int height) {
        stopRenderer();
        previewSurface = surface;
        previewWidth = width;
        previewHeight = height;
        if (resumed) startRenderer();
    }

    /**
     * Starts the render thread on the preview surface, with the screen's effects.
     */
    public void startRenderer() {
        CameraActivity screen = (CameraActivity) this;
        if (screen.videoRecorder != null || previewSurface == null || isFinishing()) return;
        VideoRecorder renderer = new VideoRecorder(screen, new Surface(previewSurface), previewWidth, previewHeight);
        renderer.listener = new CameraCallback(screen);
        renderer.effectChain = screen.uiController;
        renderer.surfaceWidth = previewWidth;
        renderer.surfaceHeight = previewHeight;
        if (mode == 0) renderer.backgroundBitmap = CameraGlobals.editedBitmap;
        // The effect's shader samples the background in every mode: the video screen gets the
        // 1x1 placeholder that the renderer gives the camera.
        if (mode == 2) renderer.backgroundBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // The render thread reads it from the activity.
        screen.videoRecorder = renderer;
        renderer.start();
    }

    /**
     * Ends the render loop and waits for the thread to release its resources.
     */
    public void stopRenderer() {
        final CameraActivity screen = (CameraActivity) this;
        final VideoRecorder renderer = screen.videoRecorder;
        if (renderer == null) return;
        try {
            while (renderer.handler == null && renderer.isAlive()) Thread.sleep(5);
            if (renderer.handler != null) {
                renderer.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        renderer.quitLooper();
                    }
                });
            }
            renderer.join(2000);
        } catch (InterruptedException e) {
            Analytics.logException(e);
        }
        screen.videoRecorder = null;
        cameraState.inputTexture = null;
    }

    public void clickedTakePhoto(View view) {
        // In video mode the shutter starts and stops the recording.
        if (cameraState.isVideo()) {
            if (cameraState.mediaRecorder == null) cameraState.startRecording();
            else cameraState.stopRecording();
            return;
        }
        takeStill();
    }

    /** Has the renderer make a still of its next frame, saved by a PhotoSaveTask. */
    public void takeStill() {
        CameraActivity screen = (CameraActivity) this;
        VideoRecorder renderer = screen.videoRecorder;
        if (renderer == null) {
            setControlsVisible(true);
            return;
        }
        cameraState.takingPhoto = true;
        if (cameraState.shutterSoundPlayer != null) cameraState.shutterSoundPlayer.start();
        onProcessingChanged(true);
        // The renderer reads the still back at this size (see VideoRecorder.onFrameAvailable).
        int width = renderer.surfaceWidth;
        int height = renderer.surfaceHeight;
        if (mode == 0) {
            width = CameraGlobals.previewBitmap.getWidth();
            height = CameraGlobals.previewBitmap.getHeight();
        } else if (mode == 2 && (cameraState.sensorOrientation == 90 || cameraState.sensorOrientation == 270)) {
            width = renderer.surfaceHeight;
            height = renderer.surfaceWidth;
        }
        PhotoSaveTask task = new PhotoSaveTask(screen, width, height);
        renderer.frameSink = task.pixelCallback;
        renderer.videoWriter = task;
        renderer.capturingStill = true;
        // The image has no stream of frames: ask for one.
        if (mode == 0) renderer.requestFrameUpdate();
    }

    /** A still while the video is recorded. */
    public void clickedTakePhotoVideoSnapshot(View view) {
        if (cameraState.mediaRecorder == null || cameraState.takingPhoto) return;
        takeStill();
    }

    public void clickedPauseVideo(View view) {
        cameraState.videoPaused = !cameraState.videoPaused;
        cameraState.pauseRecording(cameraState.videoPaused);
    }

    public void clickedSwitchCamera(View view) {
        if (mode != 1) return;
        cameraState.closeSource();
        controller.nextCamera();
        if (!openSource()) return;
        cameraState.skipEffectReload = true;
        cameraState.restartPreview();
    }

    /** Switches the shutter between photos and video; not while recording. */
    public void clickedSwitchVideo(View view) {
        if (cameraState.mediaRecorder != null) return;
        cameraState.videoMode = !cameraState.videoMode;
        findViewById(R.id.switch_video).setSelected(cameraState.videoMode);
    }

    /** Shows the pause and snapshot buttons while a video is recorded. */
    public void setRecordingUi(boolean recording) {
        int visibility = recording ? View.VISIBLE : View.GONE;
        findViewById(R.id.pause_video).setVisibility(visibility);
        findViewById(R.id.take_photo_when_video_recording).setVisibility(visibility);
    }

    /** Shows or hides the exposure slider, set to the camera's range. */
    public void clickedExposure(View view) {
        if (mode != 1 || controller.camera == null) return;
        View container = findViewById(R.id.exposure_container);
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.GONE);
            return;
        }
        android.hardware.Camera.Parameters params = controller.camera.getParameters();
        final int min = params.getMinExposureCompensation();
        SeekBar bar = findViewById(R.id.exposure_seekbar);
        bar.setOnSeekBarChangeListener(null);
        bar.setMax(params.getMaxExposureCompensation() - min);
        bar.setProgress(params.getExposureCompensation() - min);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (controller.camera != null) controller.setExposureCompensation(progress + min);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        container.setVisibility(View.VISIBLE);
    }

    public void clickedExposureLock(View view) {
        if (mode != 1 || controller.camera == null) return;
        findViewById(R.id.exposure_lock).setSelected(controller.toggleExposureLock());
    }

    /** Opens the camera settings with what the camera offers. */
    public void clickedSettings(View view) {
        closePanels(false);
        CameraSettingsFragment fragment = new CameraSettingsFragment();
        fragment.setArguments(controller.getSettingsArguments(mode));
        getFragmentManager().beginTransaction()
                .add(R.id.settings_fragment_container, fragment, SETTINGS_TAG)
                .addToBackStack(SETTINGS_TAG)
                .commitAllowingStateLoss();
    }

    public void clickedGallery(View view) {
        if (CameraGlobals.lastPath.isEmpty()) return;
        Intent intent = new Intent(this, OpenGalleryActivity.class);
        intent.putExtra("uri", CameraGlobals.lastPath);
        startActivity(intent);
    }

    public void clickedShare(View view) {
        if (CameraGlobals.lastPath.isEmpty()) return;
        Uri uri = Uri.parse(CameraGlobals.lastPath);
        // The last capture is a photo or, after recording, a video.
        String type = getContentResolver().getType(uri);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /** Deletes the last capture. */
    public void clickedTrash(View view) {
        if (CameraGlobals.lastPath.isEmpty()) return;
        Uri uri = Uri.parse(CameraGlobals.lastPath);
        try {
            if (DocumentsContract.isDocumentUri(this, uri)) {
                DocumentsContract.deleteDocument(getContentResolver(), uri);
            } else {
                getContentResolver().delete(uri, null, null);
            }
            CameraGlobals.lastPath = "";
            cameraState.showToast(null, getString(R.string.photo_deleted), 0);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /** Hides the controls other than the shutter while a capture runs. */
    public void setControlsVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.top_controls).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Re-applies the settings to the preview; toast, when not null, is shown. */
    public void refreshPreview(String toast, boolean keepPopup) {
        if (!keepPopup) rotationController.hidePopup();
        if (toast != null) cameraState.showToast(null, toast, 0);
        rotationController.updateLayout();
        redrawImage();
    }

    /**
     * The image screen draws only on request: a new frame after its picture or effect changes,
     * with the histogram taken again when the effect asks for it.
     */
    public void redrawImage() {
        CameraActivity screen = (CameraActivity) this;
        if (mode == 0 && screen.videoRecorder != null) {
            screen.uiController.loadEffect();
            screen.videoRecorder.requestFrameUpdate();
        }
    }

    /** True while the camera settings are shown. */
    public boolean isPhotoMode() {
        return getPhotoSettings() != null;
    }

    public CameraSettingsFragment getPhotoSettings() {
        return (CameraSettingsFragment) getFragmentManager().findFragmentByTag(SETTINGS_TAG);
    }

    public void onPopupHidden() {
    }

    /** A still is being made (true) or is done (false). */
    public void onProcessingChanged(boolean processing) {
    }

    public void toggleGeoLines() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean on = prefs.getBoolean("preference_show_geo_direction_lines", false);
        prefs.edit().putBoolean("preference_show_geo_direction_lines", !on).apply();
    }

    /** Switches the screen between full brightness and the system's; restore re-applies the current state. */
    public void toggleMaxBrightness(boolean restore) {
        if (!restore) maxBrightness = !maxBrightness;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = maxBrightness ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(params);
    }

    /** Closes the popup and exposure panels, and the sliders unless keepSliders. */
    public void closePanels(boolean keepSliders) {
        rotationController.hidePopup();
        findViewById(R.id.exposure_container).setVisibility(View.GONE);
        if (!keepSliders) rotationController.hideSliders();
    }

    /** Lets the user pick the folder photos are saved in. */
    public void openSaveLocationChooser(boolean fromSettings) {
        try {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_SAVE_LOCATION);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}
