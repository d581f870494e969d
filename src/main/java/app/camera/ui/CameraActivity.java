/*
 * Drives the camera and photo-editing screen on top of a shared base activity. It builds the
 * filter sliders, settings tabs and VR toggle in onCreate, and logs each capture to analytics
 * before handing the click to the base class. Mode 0 edits an image held in shared static bitmaps,
 * so several lifecycle callbacks finish the screen when those bitmaps are missing or recycled, and
 * onDestroy recycles them. A DefaultSettings object owns the settings panel and effect overlay,
 * and a SettingsBinder is loaded, refreshed and finished in step with the lifecycle. Purchase
 * flags decide whether the watermark is forced.
 */
package app.camera.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;

import app.analytics.core.Analytics;
import app.camera.util.AppInfo;
import app.camera.util.AppUtils;
import app.camera.util.CameraGlobals;
import app.camera.util.DefaultSettings;
import app.camera.util.FilterSeekbarListener;
import app.camera.util.LockButtonListener;
import app.camera.util.MaxBrightnessListener;
import app.camera.util.SettingsBinder;
import app.camera.util.SettingsClickListener;
import app.camera.util.base.CameraBaseActivity;
import app.camera.util.base.CameraController;
import app.camera.util.base.settings.CameraSettings;
import app.camera.util.gl.CameraEffect;
import app.camera.util.store.FeatureFlags;
import app.camera.util.store.LogTags;
import app.render.VideoRecorder;

import com.draralix.CameraApp.Preferences.CheckBoxPreference;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.VideoActivity;
import com.draralix.android.ColorNightVisionEffect.R;

public class CameraActivity extends CameraBaseActivity {
    public DefaultSettings uiController;
    public SettingsBinder lifecycleHelper;
    public VideoRecorder videoRecorder;

    public int sessionCount = 0;

    @Override
    public void onProcessingChanged(final boolean show) {
        // Posted to the UI thread because views may only be changed there, so the processing
        // callback can arrive from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraActivity.this.findViewById(R.id.takingPhotoProgress).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setShutterUiVisible(boolean on) {
        // Showing brings back only the shutter buttons; the sliders and info text hidden below
        // stay hidden until something else shows them.
        if (on) {
            findViewById(R.id.shutter_buttons).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sliders_container).setVisibility(View.GONE);
            findViewById(R.id.shutter_buttons).setVisibility(View.GONE);
            findViewById(R.id.info_Text).setVisibility(View.GONE);
            // The rotation layout is recomputed after the views are gone, so it is laid out
            // without them.
            rotationController.updateLayout();
        }
    }

    @Override
    public void clickedExposure(View source) {
        super.clickedExposure(source);
    }

    @Override
    public void clickedExposureLock(View source) {
        super.clickedExposureLock(source);
    }

    public void clickedGalleryHd(View source) {
        clickedGallery(source);
    }

    @Override
    public void clickedPauseVideo(View source) {
        // The recorder is given the paused flag as it stands before the base handler runs; outside
        // video mode only the base handler acts.
        if (cameraState.isVideo()) {
            videoRecorder.togglePause(cameraState.videoPaused);
        }
        super.clickedPauseVideo(source);
    }

    @Override
    public void clickedSettings(View source) {
        super.clickedSettings(source);
    }

    @Override
    public void clickedShare(View source) {
        super.clickedShare(source);
    }

    @Override
    public void clickedSwitchCamera(View source) {
        super.clickedSwitchCamera(source);
    }

    @Override
    public void clickedSwitchVideo(View source) {
        super.clickedSwitchVideo(source);
    }

    @Override
    public void clickedTakePhoto(View source) {
        uiController.onTakePhoto();
        // Controls are hidden on every tap, even when the early return below skips the capture.
        setControlsVisible(false);

        // A photo tap while a photo is still being taken is dropped here, after the UI update but
        // before logging; in video mode the tap always continues.
        if (cameraState.takingPhoto && !cameraState.isVideo()) return;
        String event;

        // mode: 0 = image, 1 = camera, 2 = video
        event = cameraState.isVideo() ? "Video" : "Photo";
        // The known modes override the photo/video choice above, so that choice only stands when
        // mode is outside 0 to 2.
        if (mode == 1) {
            event = "Camera";
        } else if (mode == 0) {
            event = "Image";
        } else if (mode == 2) {
            event = "Video";
        }

        String filtername = uiController.overlay == null ? "" : uiController.overlay.getName();
        String isFrontCamera = "";
        // Front is reported only in live camera mode with settings available; for example, mode 1
        // on the back camera with no overlay gives Event Camera, State 1, Front No and no Filter.
        if (mode == 1) {
            CameraSettings set = cameraState.cameraSettings;
            if (set != null) {
                isFrontCamera = (set.isFrontFacing() ? "Yes" : "No");
            }
        }
        int stateD = mode;

        // Any analytics failure is swallowed, so the capture still reaches the base handler.
        try {
            Bundle params = new Bundle();
            params.putString("Event", event);
            params.putString("Usage", Integer.toString(1));
            params.putString("State", Integer.toString(stateD));
            if (isFrontCamera.length() != 0) {
                params.putString("Front", isFrontCamera);
            }
            if (filtername.length() != 0) {
                params.putString("Filter", filtername);
            }
            Analytics.firebaseAnalytics.logEvent("Capture", params);
        } catch (Exception ex) {
        }
        super.clickedTakePhoto(source);
    }

    @Override
    public void clickedTakePhotoVideoSnapshot(View source) {
        super.clickedTakePhotoVideoSnapshot(source);
    }

    @Override
    public void clickedTrash(View source) {
        super.clickedTrash(source);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the slider popup opened by togglePopup, then lets the settings panel
        // consume it, and only then hides the panel and falls through to the base handling.
        boolean slidersVisible = rotationController.activity.findViewById(R.id.sliders_container).getVisibility() == View.VISIBLE;
        if (slidersVisible) {
            rotationController.hideSliders();
            return;
        }
        if (uiController.handleBack()) {
            return;
        } else {
            uiController.hide();
        }
        if (isPhotoMode()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // A forced watermark wins; otherwise the stored preference decides, and it counts as
            // shown when unset.
            videoRecorder.showWatermark = AppInfo.forceWatermark || prefs.getBoolean(getString(R.string.pref_show_watermark_key), true);
        } else {
            lifecycleHelper.refreshAll();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInfo.appName = getResources().getString(R.string.app_name);

        // requestWindowFeature only takes effect before content is added, so it runs before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppUtils.limitFontScale(this);
        AppUtils.loadDisplayMetrics(this);

        lifecycleHelper = new SettingsBinder(this);

        // The controller is assigned before super.onCreate so it is already set when the base
        // setup runs.
        controller = new CameraController(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        findViewById(R.id.id_vr_mode).setVisibility(View.GONE);

        uiController = new DefaultSettings(this);

        // Only mode 0, image editing, keeps the photo filter sliders visible.
        if (uiController.container.mode != 0) {
            uiController.container.findViewById(R.id.photo_filters_id).setVisibility(View.GONE);
        } else {
            // finish() does not leave this method, so the slider setup below still runs after the
            // exception is logged.
            if (CameraGlobals.previewBitmap == null || CameraGlobals.originalBitmap == null) {
                Analytics.logException(new NullPointerException("bitmap is null at initPhotoFilters"));
                uiController.container.finish();
            }
            uiController.brightnessBar = (Preference_Seekbar) uiController.container.findViewById(R.id.brightnessSB);
            uiController.contrastBar = (Preference_Seekbar) uiController.container.findViewById(R.id.ContrastSB);
            uiController.redBar = (Preference_Seekbar) uiController.container.findViewById(R.id.RedSB);
            uiController.greenBar = (Preference_Seekbar) uiController.container.findViewById(R.id.GreenSB);
            uiController.blueBar = (Preference_Seekbar) uiController.container.findViewById(R.id.BlueSB);
            uiController.saturationBar = (Preference_Seekbar) uiController.container.findViewById(R.id.SaturationSB);
            uiController.opacityBar = (Preference_Seekbar) uiController.container.findViewById(R.id.VignetteSB);

            // Six tone and colour sliders span -100 to 100; the vignette (opacity) bar keeps
            // whatever range it already has.
            uiController.brightnessBar.setRange(-100, 100);

            uiController.contrastBar.setRange(-100, 100);

            uiController.redBar.setRange(-100, 100);

            uiController.greenBar.setRange(-100, 100);

            uiController.blueBar.setRange(-100, 100);

            uiController.saturationBar.setRange(-100, 100);

            uiController.brightnessBar.setNotifyApp(uiController.seekbarListener);
            uiController.contrastBar.setNotifyApp(uiController.seekbarListener);
            uiController.redBar.setNotifyApp(uiController.seekbarListener);
            uiController.greenBar.setNotifyApp(uiController.seekbarListener);
            uiController.blueBar.setNotifyApp(uiController.seekbarListener);
            uiController.saturationBar.setNotifyApp(uiController.seekbarListener);
            uiController.opacityBar.setNotifyApp(uiController.seekbarListener);

            uiController.container.findViewById(R.id.resetPhotoFilters).setOnClickListener(new FilterSeekbarListener(uiController));

            // The vignette slider stays locked unless the advanced options purchase exists, and
            // its lock button gets a click listener only while locked.
            boolean locked = !FeatureFlags.getInstance().isPurchased("advanced.camera.options");
            uiController.opacityBar.setLocked(locked);
            if (locked)
                uiController.opacityBar.getLockBtn().setOnClickListener(new LockButtonListener(uiController));
        }
        // VR starts off on every create; the VR checkbox below is what switches it on.
        CameraGlobals.vrMode = false;

        uiController.container.findViewById(R.id.manual_white_balance_container).setVisibility(View.GONE);

        uiController.container.findViewById(R.id.CompassView).setVisibility(View.GONE);
        uiController.container.findViewById(R.id.hidden_widgets).setVisibility(View.GONE);

        uiController.container.findViewById(R.id.masking_layout).setVisibility(View.GONE);
        uiController.container.findViewById(R.id.popup_container).setVisibility(View.GONE);

        uiController.container.findViewById(R.id.id_max_brightness).setOnClickListener(new MaxBrightnessListener(uiController));

        Button btn = (Button) uiController.container.findViewById(R.id.id_debug_settings);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
        btn = (Button) uiController.container.findViewById(R.id.id_settings_btn);
        if (btn != null) {
            btn.setOnClickListener(new SettingsClickListener(uiController));
        }

        // A TabHost found by id needs setup() before any tab is added.
        uiController.tabHost = (TabHost) uiController.container.findViewById(R.id.tabs_container);
        uiController.tabHost.setup();
        uiController.addTab(uiController.container, uiController.tabHost, R.string.Effect_Settings_String, R.drawable.settings, R.id.tab1);

        uiController.container.findViewById(R.id.exposure_container).setVisibility(View.GONE);

        CameraEffect effect_ = uiController.overlay;
        // The second tab is labelled for image editing in mode 0 and for camera settings
        // otherwise.
        if (mode == 0) {
            uiController.addTab(this, uiController.tabHost, R.string.image, R.drawable.ic_image, R.id.settings_tab);
        } else {
            uiController.addTab(this, uiController.tabHost, R.string.Camera_Settings_tab, R.drawable.take_photo, R.id.settings_tab);
        }
        // Binder controls are loaded only once the tabs and views they attach to exist.
        lifecycleHelper.loadAll();
        final CheckBoxPreference btnToggleVR = (CheckBoxPreference) findViewById(R.id.id_vr_mode);
        btnToggleVR.setVisibility(View.VISIBLE);
        btnToggleVR.setChecked(false);
        btnToggleVR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is unchecked on each click, so it acts as a one-shot button that turns
                // VR on, hides the shutter UI and redraws the preview.
                btnToggleVR.setChecked(false);
                Analytics.setCustomKey("LastClick", "id_vr_mode");
                CameraGlobals.vrMode = true;
                CameraActivity.this.setShutterUiVisible(false);
                CameraActivity.this.refreshPreview(null, false);
            }
        });
        findViewById(R.id.userInfo).setVisibility(View.GONE);
        findViewById(R.id.userInfo).bringToFront();
        boolean fullVersion = false;
        // Either purchase counts as the full version, which clears the stored watermark
        // preference; without one the preference is set and the watermark forced.
        if (FeatureFlags.getInstance().isPurchased("advanced.camera.options")
                || FeatureFlags.getInstance().isPurchased("full.version"))
            fullVersion = true;

        if (!fullVersion) {
            AppUtils.putPreferenceBoolean(this, R.string.pref_show_watermark_key, true);
            AppInfo.forceWatermark = true;
        } else {
            AppUtils.putPreferenceBoolean(this, R.string.pref_show_watermark_key, false);
            AppInfo.forceWatermark = false;
        }
        // The video screen forces the watermark whatever was purchased.
        if (this instanceof VideoActivity) {
            AppInfo.forceWatermark = true;
        }
    }

    @Override
    public void onDestroy() {
        // The editing bitmaps live in static fields, so they are recycled when this screen goes
        // away; the fields themselves are not cleared.
        if (CameraGlobals.originalBitmap != null) {
            CameraGlobals.originalBitmap.recycle();
        }
        if (CameraGlobals.previewBitmap != null) {
            CameraGlobals.previewBitmap.recycle();
        }
        if (CameraGlobals.editedBitmap != null) {
            CameraGlobals.editedBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        String s = LogTags.tag;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Image mode cannot work without the original bitmap, so a restart that finds it gone logs
        // the case and closes the screen.
        if (mode == 0 && CameraGlobals.originalBitmap == null) {
            NullPointerException e = new NullPointerException("onRestart with null bitmap");
            try {
                Analytics.log("onRestart with null bitmap");
                Analytics.logException(e);
            } catch (Exception ex) {
            }
            finish();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mode == 0) {
            // A recycled original bitmap cannot be edited, so the screen closes; the restore calls
            // below still run after finish().
            if (CameraGlobals.originalBitmap != null && CameraGlobals.originalBitmap.isRecycled()) {
                finish();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
        // Settings saved in onSaveInstanceState are loaded back and the binder controls
        // reattached.
        uiController.loadSettings();
        lifecycleHelper.loadAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        String s = LogTags.tag;

        // findViewById returns null when the layout lacks the ad view, so the call can throw; the
        // failure is logged and resume continues.
        try {
            findViewById(R.id.cameraAdView).setVisibility(View.GONE);
        } catch (Exception ex) {
            try {
                Analytics.log("");
                Analytics.logException(ex);
            } catch (Exception ex2) {
            }
        }
        // Image mode checks the preview bitmap here and finishes when it is missing, logging a
        // NullPointerException that is never thrown.
        if (mode == 0 && CameraGlobals.previewBitmap == null) {
            NullPointerException e = new NullPointerException("On resume with null bitmap");
            try {
                Analytics.log("On resume with null bitmap");
                Analytics.logException(e);
            } catch (Exception ex) {
            }
            finish();
        }
        // The effect reload is skipped when CameraResumeTask set skipEffectReload before
        // restarting the preview.
        if (!cameraState.skipEffectReload &&
                uiController != null) {
            uiController.loadEffect();
        }
        lifecycleHelper.refreshAll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Settings are saved and binder controls finished as state is saved;
        // onRestoreInstanceState reverses both.
        if (uiController != null) {
            uiController.saveSettings();
        }
        lifecycleHelper.finishAll();
    }

    @Override
    public void onStop() {
        // The settings panel is hidden before the binder's controls are finished and its listener
        // list emptied.
        uiController.hide();
        lifecycleHelper.finishAll();
        // Every control finishes before the list is cleared.
        lifecycleHelper.listeners.clear();
        super.onStop();
    }

    public void togglePopup(View button) {
        View slidersContainer = findViewById(R.id.sliders_container);
        int vis = slidersContainer.getVisibility();
        // Toggles the slider popup; onBackPressed also closes it when it is visible.
        slidersContainer.setVisibility(vis == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

}
