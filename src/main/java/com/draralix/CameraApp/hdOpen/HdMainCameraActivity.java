package com.draralix.CameraApp.hdOpen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import app.analytics.core.Analytics;
import app.camera.ui.CameraActivity;
import app.camera.ui.CameraSettingsFragment;
import app.camera.util.AppInfo;
import app.camera.util.AppUtils;
import app.camera.util.CameraGlobals;
import app.camera.util.SettingsBinder;
import app.camera.util.base.CameraController;
import app.camera.util.store.FeatureFlags;

import com.draralix.android.ColorNightVisionEffect.R;

/**
 * Camera activity that wires the render thread, presenter and viewfinder UI, and feeds capture
 * analytics.
 */
public class HdMainCameraActivity extends CameraActivity {
    public Surface previewSurface;
    public int pendingMode = 0;

    int captureCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInfo.appName = getResources().getString(R.string.app_name);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppUtils.limitFontScale(this);
        AppUtils.loadDisplayMetrics(this);

        lifecycleHelper = new SettingsBinder(this);
        controller = new CameraController(this, savedInstanceState);

        // The settings binder and controller are created before super.onCreate, so anything the
        // base class reaches during creation already finds them set. The live camera is mode 1.
        mode = 1;
        super.onCreate(savedInstanceState);
        uiController.loadSettings();
        lifecycleHelper.loadAll();

        findViewById(R.id.userInfo).setVisibility(View.GONE);
        findViewById(R.id.userInfo).bringToFront();

        // Owning the watermark product turns the watermark preference on and sets the shared flag.
        if (FeatureFlags.getInstance().isPurchased("advanced.camera.options")) {
            AppUtils.putPreferenceBoolean(this, R.string.pref_show_watermark_key, true);
            AppInfo.forceWatermark = true;
        }
    }

    /** Resets the settings and passes the mode on to the video recorder. */
    public final void applyShutterMode(final int mode) {
        // Settings are reset before the recorder sees the new mode; with no recorder only the
        // reset happens.
        cameraState.reset();
        if (videoRecorder != null) videoRecorder.activity.mode = mode;
    }

    public void clickedGalleryHd(final View view) {
        super.clickedGalleryHd(view);
    }

    public void togglePopup(final View view) {
        final View seekbars = findViewById(R.id.sliders_container);
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the tap always
        // ends on VISIBLE or GONE.
        final boolean hidden = seekbars.getVisibility() != View.VISIBLE;
        seekbars.setVisibility(hidden ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clickedPauseVideo(final View view) {
        // CameraActivity's handler keeps the recorder's paused time (VideoRecorder.togglePause),
        // then the base handler runs, also when not in video mode.
        super.clickedPauseVideo(view);
    }

    @Override
    public void clickedTakePhoto(final View view) {
        uiController.onTakePhoto();
        setControlsVisible(false);
        final String event = (cameraState.isVideo() ? "Video" : "Photo");
        final String type =
                (mode == 0 ? "Image " : "Camera ") + event;
        // With no effect the name stays empty and no Filter attribute is sent.
        final String effect = uiController.overlay == null ? "" :
                uiController.overlay.getName();
        String frontCam = "";
        if (mode != 0 && cameraState.cameraSettings != null) {
            frontCam = cameraState.cameraSettings.isFrontFacing() ? "Yes" : "No";
        }
        // captureCount itself is never changed here, so each event reports captureCount + 1.
        int usage = captureCount;
        try {
            CustomEvent eventX = new CustomEvent("Capture")
                    .putCustomAttribute("Event", type);
            usage++;
            eventX.customAttributes.put("Usage", usage);
            eventX.putCustomAttribute("State", mode == 0 ? "True" : "False");
            if (frontCam.length() != 0)
                eventX.putCustomAttribute("Front", frontCam);
            if (effect.length() != 0)
                eventX.putCustomAttribute("Filter", effect);
            // Any exception while building or sending the event is swallowed, so analytics
            // never block a capture.
            Answers.getInstance().logCustom(eventX);
        } catch (Exception e) {
            // analytics failures are ignored
        }
        super.clickedTakePhoto(view);
    }

    @Override
    public final void onProcessingChanged(final boolean processing) {
        super.onProcessingChanged(processing);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // An open slider popup takes the back press first and nothing else runs.
        if (rotationController.activity.findViewById(R.id.sliders_container).getVisibility() == View.VISIBLE) {
            rotationController.hideSliders();
            return;
        }
        final View masking = findViewById(R.id.masking_layout);
        // Masking mode is on while its layout shows: leaving it restores the regular camera controls.
        if (masking.getVisibility() == View.VISIBLE) {
            findViewById(R.id.shutter_buttons).setVisibility(View.VISIBLE);
            masking.setVisibility(View.GONE);
            findViewById(R.id.userInfo).setVisibility(View.GONE);
            findViewById(R.id.sliders_container).setVisibility(View.VISIBLE);
            handled = true;
        }
        if (handled) return;
        final CameraSettingsFragment fragment = getPhotoSettings();
        final CameraSettingsFragment prefs =
                (CameraSettingsFragment) getFragmentManager().findFragmentByTag("Camera_preferences");
        // Returning from photo settings or the camera preferences fragment refreshes the settings
        // controls so changed settings apply.
        if (fragment != null
                    || prefs != null) {
            lifecycleHelper.refreshAll();
        }
        final SharedPreferences prefs2 = PreferenceManager
                                                 .getDefaultSharedPreferences(this);
        // The watermark flag is read again from preferences, defaulting to shown when the key is
        // absent.
        videoRecorder.showWatermark = prefs2.getBoolean(getString(R.string.pref_show_watermark_key), true);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image mode needs a loaded bitmap; without one the error is logged and the activity ends.
        if (mode == 0 && CameraGlobals.previewBitmap == null) {
            Analytics.log("On resume with null bitmap");
            Analytics.logException(new NullPointerException("On resume with null bitmap"));
            finish();
        }

        // The effect is reloaded only when a preview restart did not ask to keep it.
        if (!cameraState.skipEffectReload && uiController != null) {
            uiController.loadEffect();
        }


        lifecycleHelper.refreshAll();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (mode == 0 && CameraGlobals.previewBitmap == null) {
            Analytics.log("onRestart with null bitmap");
            Analytics.logException(new NullPointerException("onRestart with null bitmap"));
            finish();
        }
    }

    @Override
    public void onStop() {
        // The settings are finished before their controls are dropped.
        lifecycleHelper.finishAll();
        lifecycleHelper.listeners.clear();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The edited bitmap is recycled but the field is kept, so any later use of
        // CameraGlobals.editedBitmap finds a recycled bitmap.
        if (CameraGlobals.editedBitmap != null) {
            CameraGlobals.editedBitmap.recycle();
        }
        releaseVideoRecorder();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving state also finishes the settings; onRestoreInstanceState loads them again.
        lifecycleHelper.finishAll();
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (uiController != null) uiController.loadSettings();
        lifecycleHelper.loadAll();
    }

    /** Quits the video recorder's looper while the recorder thread is still running. */
    public final void releaseVideoRecorder() {
        // With no recorder or no handler there is nothing to stop.
        if (videoRecorder == null) return;
        if (videoRecorder.handler == null) return;
        if (videoRecorder.isAlive()) {
            videoRecorder.handler.getLooper().quit();
        }
    }

    @Override
    public void clickedSwitchCamera(final View view) {
        super.clickedSwitchCamera(view);
    }

    @Override
    public void clickedSwitchVideo(final View view) {
        super.clickedSwitchVideo(view);
    }

    @Override
    public void clickedTakePhotoVideoSnapshot(final View view) {
        super.clickedTakePhotoVideoSnapshot(view);
    }

    @Override
    public void clickedSettings(final View view) {
        super.clickedSettings(view);
    }

    @Override
    public void clickedExposure(final View view) {
        super.clickedExposure(view);
    }

    @Override
    public void clickedTrash(final View view) {
        super.clickedTrash(view);
    }

    @Override
    public void clickedShare(final View view) {
        super.clickedShare(view);
    }

    @Override
    public void clickedExposureLock(final View view) {
        super.clickedExposureLock(view);
    }

}
