package com.draralix.CameraApp.hdOpen;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;

import com.crashlytics.android.a.b_2;
import com.crashlytics.android.a.u;
import com.draralix.CameraApp.AppState;
import com.draralix.CameraApp.AppUtils;
import com.draralix.CameraApp.CameraThread;
import com.draralix.CameraApp.Config;
import com.draralix.CameraApp.ViewfinderUi;
import com.draralix.CameraApp.a.CameraActivity;
import com.draralix.CameraApp.a.CameraPresenter;
import com.draralix.CameraApp.a.PhotoSettings;
import com.draralix.CameraApp.b.MaskingController;
import com.draralix.CameraApp.b.VideoRecorder;
import com.draralix.CameraApp.store.PurchaseManager;
import com.draralix.CameraApp.store.StoreListener;
import com.draralix.CameraApp.store.StoreManager;
import com.draralix.android.ColorNightVisionEffect.R;

/**
 * Camera activity that wires the render thread, presenter and viewfinder UI, and feeds capture
 * analytics.
 */
public class HdMainCameraActivity extends CameraActivity {
    public ViewfinderUi cameraUi;

    public CameraThread cameraThread;

    public VideoRecorder videoRecorder;
    public Surface previewSurface;
    public Bitmap lastBitmap = null;
    public int pendingMode = 0;

    int captureCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppState.appName = getResources().getString(R.string.app_name);

        AppUtils.initActivity(this);
        AppUtils.initContext(this);
        AppUtils.initWindow(this);

        cameraThread = new CameraThread(this);
        presenter = new CameraPresenter(this, savedInstanceState);

        // The camera thread and presenter are created before super.onCreate, so anything the base
        // class reaches during creation already finds them set.
        super.onCreate(savedInstanceState);
        cameraUi = new ViewfinderUi(this);
        cameraUi.restoreState(savedInstanceState);
        cameraThread.resume();

        findViewById(R.id.userInfo).setVisibility(View.GONE);
        findViewById(R.id.userInfo).bringToFront();

        // Owning the watermark product turns the watermark preference on and sets the shared flag.
        if (PurchaseManager.getInstance().isPurchased(Config.watermarkProductId)) {
            AppUtils.setPreference(this, R.string.pref_show_watermark_key, true);
            AppState.watermarkEnabled = true;
        }
    }

    /** Resets the settings and passes the mode on to the video recorder. */
    public final void applyShutterMode(final int mode) {
        // Settings are reset before the recorder sees the new mode; with no recorder only the
        // reset happens.
        settings.reset();
        if (videoRecorder != null) videoRecorder.setMode(mode);
    }

    public void clickedGalleryHd(final View view) {
        StoreManager.run(new GalleryOpenTask(this, this, view));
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
        if (settings.isVideoMode()) {
            final VideoRecorder recorder = videoRecorder;
            // Resuming adds the time spent paused to the recorder's running total; pausing stores
            // the start time that this sum later uses.
            if (settings.pauseRequested) {
                recorder.pausedDuration += System.currentTimeMillis() - recorder.pauseStartMillis;
                recorder.resumeRequested = true;
            } else {
                recorder.pauseStartMillis = System.currentTimeMillis();
                recorder.pause();
            }
        }
        // The base handler runs after the recorder bookkeeping, also when not in video mode.
        super.clickedPauseVideo(view);
    }

    @Override
    public void clickedTakePhoto(final View view) {
        cameraUi.captureHelper.describe();
        updateShutterButton(false);
        final String event = (settings.isVideoMode() ? "Video" : "Photo");
        final String type =
                (Config.imageMode ? "Image " : "Camera ") + event;
        // With no capture helper the effect stays empty and no Filter attribute is sent.
        final String effect = cameraUi.captureHelper == null ? "" :
                cameraUi.captureHelper.describe();
        String frontCam = "";
        if (Config.imageMode == false && settings.getCurrentCamera() != null) {
            frontCam = settings.getCurrentCamera().isFrontFacing() ? "Yes" : "No";
        }
        // captureCount itself is never changed here, so each event reports captureCount + 1.
        int usage = captureCount;
        if (!Config.analyticsDisabled) {
            try {
                u eventX = new u("Capture")
                        .a("Event", type);
                usage++;
                eventX.c.a("Usage", usage);
                eventX.a("State", Config.imageMode ? "True" : "False");
                if (frontCam.length() != 0)
                    eventX.a("Front", frontCam);
                if (effect.length() != 0)
                    eventX.a("Filter", effect);
                // Any exception while building or sending the event is swallowed, so analytics
                // never block a capture.
                b_2.c().a(eventX);
            } catch (Exception e) {
                // analytics failures are ignored
            }
        }
    }

    @Override
    public final void onProcessingChanged(final boolean processing) {
        runOnUiThread(new UiRunnable(this, processing));
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // An open slider popup takes the back press first and nothing else runs.
        if (host.rootView.findViewById(R.id.sliders_container).getVisibility() == View.VISIBLE) {
            host.hidePopup();
            return;
        }
        if (cameraUi.masking != null) {
            final MaskingController masking = cameraUi.masking;
            // Leaves masking mode and restores the regular camera controls.
            if (masking.state != 0) {
                masking.state = 0;
                masking.activity.findViewById(R.id.shutter_buttons).setVisibility(View.VISIBLE);
                masking.activity.findViewById(R.id.masking_layout).setVisibility(View.GONE);
                masking.activity.findViewById(R.id.userInfo).setVisibility(View.GONE);
                masking.activity.findViewById(R.id.sliders_container).setVisibility(View.VISIBLE);
                handled = true;
            }
        }
        if (handled) return;
        final PhotoSettings fragment = getPhotoSettings();
        final CameraPreferencesFragment prefs =
                (CameraPreferencesFragment) getFragmentManager().findFragmentByTag("Camera_preferences");
        // Returning from photo settings or the camera preferences fragment refreshes the camera
        // thread so changed settings apply.
        if (fragment != null
                    || prefs != null) {
            cameraThread.refresh();
        }
        final SharedPreferences prefs2 = PreferenceManager
                                                 .getDefaultSharedPreferences(this);
        // The watermark flag is read again from preferences, defaulting to shown when the key is
        // absent.
        CameraThread.showWatermark = prefs2.getBoolean(getString(R.string.pref_show_watermark_key), true);
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        StoreManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        StoreManager.setListener(this);
        // Image mode needs a loaded bitmap; without one the error is logged and the activity ends.
        if (Config.imageMode && lastBitmap == null) {
            AppUtils.logError(new NullPointerException("On resume with null bitmap"), "On resume with null bitmap");
            finish();
        }

        // The UI is refreshed only when settings are not busy.
        if (!settings.busy && cameraUi != null) {
            cameraUi.update();
        }


        cameraThread.refresh();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The store listener is cleared on restart and set again in onResume, which follows.
        StoreManager.setListener((StoreListener) null);
        if (Config.imageMode && lastBitmap == null) {
            AppUtils.logError(new NullPointerException("onRestart with null bitmap"), "onRestart with null bitmap");
            finish();
        }
    }

    @Override
    protected void onStop() {
        // The thread is paused before it is closed.
        cameraThread.pause();
        cameraThread.close();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The cached bitmap is recycled but the field is kept, so any later use of
        // Config.cachedBitmap finds a recycled bitmap.
        if (Config.cachedBitmap != null) {
            Config.cachedBitmap.recycle();
        }
        releaseVideoRecorder();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving state also pauses the camera thread; onRestoreInstanceState resumes it.
        cameraThread.pause();
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (cameraUi != null) cameraUi.restoreState(savedInstanceState);
        cameraThread.resume();
    }

    /** Stops the video recorder's worker while the recorder thread is still running. */
    public final void releaseVideoRecorder() {
        // With no recorder or no worker there is nothing to stop.
        if (videoRecorder == null) return;
        if (videoRecorder.worker == null) return;
        if (videoRecorder.isAlive()) {
            videoRecorder.worker.quit();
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
