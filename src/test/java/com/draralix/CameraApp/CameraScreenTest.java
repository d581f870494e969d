/*
 * Robolectric tests that drive the camera screen end to end: each builds a fresh activity over two
 * shadow cameras, clicks its views and checks the result on the shadow camera, the render thread,
 * preferences, the content resolver, toasts and dialogs. State that outlives an activity (the
 * feature-flag product list, CameraGlobals.lastPath and vrMode) is reset around each test, so
 * purchases and captures do not carry over. Tests that need rendering first hand the screen a
 * preview surface and then poll the main looper until the render thread has reacted, because that
 * work happens off the main thread.
 */
package com.draralix.CameraApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.store.StoreActivity;
import com.draralix.android.ColorNightVisionEffect.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import app.camera.base.save.PhotoSaveTask;
import app.camera.ui.CameraSettingsFragment;
import app.camera.util.base.CameraPrefKeys;
import app.camera.util.CameraGlobals;
import app.camera.util.store.FeatureFlags;
import app.render.VideoRecorder;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private ActivityController<CameraActivity> screen;
    private CameraActivity activity;

    @Before
    public void setUp() {
        // Camera 0 gets facing 0 and camera 1 facing 1, which are CameraInfo's CAMERA_FACING_BACK
        // and CAMERA_FACING_FRONT; the switch test relies on the back camera being the one opened
        // first.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Cleared before the activity is built, so no product left over from another test counts
        // as bought during setup.
        FeatureFlags.getInstance().products.clear();
        CameraGlobals.lastPath = "";
        CameraGlobals.vrMode = false;
        // setup() runs create, start, resume and visible; tests that never start a preview still
        // read activity.controller.camera, so by this point a camera is open.
        screen = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle in order; when a test replaces screen, this tears down
        // the replacement activity.
        screen.pause().stop().destroy();
        FeatureFlags.getInstance().products.clear();
    }

    private void idle() {
        // Work posted to the main looper runs only when the looper is idled, so clicks and
        // callbacks that post follow-up work need this before their effects are asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera camera() {
        return activity.controller.camera;
    }

    /** Runs the main looper until the render thread has brought the condition about. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds of 10 ms, about 30 seconds in all, idling the looper each round so
        // main-thread work posted by the render thread can run; the final assert fails the test if
        // the condition never came true.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The preview surface arrives; waits until the render thread has had the camera started. */
    private VideoRecorder startPreview() throws InterruptedException {
        TextureView view = (TextureView) activity.cameraState.preview.getView();
        // The listener is called directly to hand the screen its preview surface; the 640x480
        // given here is the size the photo test later expects in the saved JPEG.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        waitFor(() -> shadowOf(camera()).isPreviewing());
        return activity.videoRecorder;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void opensCameraPreviewRendererAndEffectSliders() throws Exception {
        VideoRecorder renderer = startPreview();
        assertTrue(renderer.isAlive());
        // Checked by identity: the renderer and the screen must share one effect chain object and
        // one camera texture, not copies.
        assertSame(activity.uiController, renderer.effectChain);
        assertSame(renderer.cameraTexture, activity.cameraState.inputTexture);
        assertNotNull(activity.cameraState.cameraSettings);
        // The effect's sliders sit in the sliders panel, which the two buttons toggle.
        View sliders = activity.findViewById(R.id.sliders_container);
        assertNotNull(sliders.findViewById(R.id.gain_seekbar));
        assertEquals(View.GONE, sliders.getVisibility());
        click(R.id.show_seek_bars);
        assertEquals(View.VISIBLE, sliders.getVisibility());
        click(R.id.popup);
        assertEquals(View.GONE, sliders.getVisibility());
    }

    /** Where the screen writes the first picture it saves. */
    static ByteArrayOutputStream pictureOutput(Activity activity) {
        // The output stream is registered for the first row id the resolver hands out (1), so the
        // test assumes the save is the first image insert on this resolver and captures the bytes
        // written to it.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), jpeg);
        return jpeg;
    }

    /** A JPEG of the still's size went to Pictures/<app name>, and the user is told. */
    static void assertPhotoSaved(Activity activity, ByteArrayOutputStream jpeg, int width, int height) {
        // The toast is shown through posted work, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeByteArray fills outWidth and outHeight without
        // allocating pixels; undecodable bytes leave them at -1 and fail the checks below.
        bounds.inJustDecodeBounds = true;
        byte[] bytes = jpeg.toByteArray();
        // Masking with 0xff undoes Java's signed bytes: (byte) 0xd8 is -40 and would otherwise
        // sign-extend, so 0xff, 0xd8 combine to 0xffd8 only after the mask.
        assertEquals(0xffd8, (bytes[0] & 0xff) << 8 | bytes[1] & 0xff); // a JPEG's start of image
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        assertEquals(width, bounds.outWidth);
        assertEquals(height, bounds.outHeight);
        // get(0) is the first insert on this resolver, the picture the test saved.
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/" + activity.getString(R.string.app_name), values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // lastPath has to name the inserted row, since the gallery, share and trash buttons act on
        // it.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1).toString(), CameraGlobals.lastPath);
    }

    @Test
    public void takePhotoSavesTheStillAtTheSurfacesSize() throws Exception {
        VideoRecorder renderer = startPreview();
        ByteArrayOutputStream jpeg = pictureOutput(activity);
        click(R.id.take_photo);
        // The click sets takingPhoto and hides the top controls at once, before any frame is
        // rendered.
        assertTrue(activity.cameraState.takingPhoto);
        assertEquals(View.GONE, activity.findViewById(R.id.top_controls).getVisibility());
        // A camera frame arrives: the still is drawn, read back and saved.
        renderer.requestFrameUpdate();
        // The still is drawn, read back and saved off the main thread, so completion is detected
        // by polling for takingPhoto to clear.
        waitFor(() -> !activity.cameraState.takingPhoto);
        assertFalse(renderer.capturingStill);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_controls).getVisibility());
        // 640x480 is the surface size from startPreview, not a camera picture size.
        assertPhotoSaved(activity, jpeg, 640, 480);
    }

    @Test
    public void switchCameraOpensTheOtherCamera() {
        // No preview is started here; the camera opened during setup is camera 0, back-facing per
        // setUp.
        assertFalse(activity.cameraState.cameraSettings.isFrontFacing());
        Camera first = camera();
        click(R.id.switch_camera);
        // The first Camera object has been released and id 1 is the last one passed to open.
        assertTrue(shadowOf(first).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.cameraState.cameraSettings.isFrontFacing());
    }

    @Test
    public void exposureSliderAndLockDriveTheCamera() {
        Camera.Parameters params = camera().getParameters();
        // A range of -4..4 is written through the raw keys that Camera.Parameters'
        // getMinExposureCompensation and getMaxExposureCompensation read.
        params.set("min-exposure-compensation", -4);
        params.set("max-exposure-compensation", 4);
        camera().setParameters(params);
        click(R.id.exposure);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exposure_container).getVisibility());
        SeekBar bar = activity.findViewById(R.id.exposure_seekbar);
        // The bar spans max minus min, 4 - (-4) = 8; progress maps to progress + min, so setting 6
        // gives compensation 2.
        assertEquals(8, bar.getMax());
        bar.setProgress(6);
        assertEquals(2, camera().getParameters().getExposureCompensation());

        // Each click toggles the auto-exposure lock on the camera and the button's selected state
        // together.
        click(R.id.exposure_lock);
        assertTrue(camera().getParameters().getAutoExposureLock());
        assertTrue(activity.findViewById(R.id.exposure_lock).isSelected());
        click(R.id.exposure_lock);
        assertFalse(camera().getParameters().getAutoExposureLock());
    }

    @Test
    public void vrToggleAndMaxBrightness() {
        click(R.id.id_vr_mode);
        assertTrue(CameraGlobals.vrMode);
        assertEquals(View.GONE, activity.findViewById(R.id.shutter_buttons).getVisibility());

        click(R.id.id_max_brightness);
        // 1f is full brightness; the second click must put back a negative value, which hands
        // brightness back to the system setting.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        click(R.id.id_max_brightness);
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void galleryShareAndTrashUseTheLastCapture() {
        // Inserting an empty row gives a real content URI from the shadow resolver to use as the
        // last capture.
        String last = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new ContentValues()).toString();
        CameraGlobals.lastPath = last;
        click(R.id.gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.draralix.CameraApp.cameralib.OpenGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(last, gallery.getStringExtra("uri"));

        click(R.id.share);
        // Share goes through a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(last, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        click(R.id.trash);
        // Trash deletes that row and clears lastPath to the empty string, so the buttons have
        // nothing left to act on.
        assertEquals(last, shadowOf(activity.getContentResolver()).getDeletedUris().get(0).toString());
        assertEquals("", CameraGlobals.lastPath);
    }

    @Test
    public void backClosesSlidersThenSettingsThenLeaves() throws Exception {
        startPreview();
        click(R.id.show_seek_bars);
        click(R.id.camera_settings);
        assertNotNull(activity.getPhotoSettings());
        // Opening the settings hides the sliders panel.
        assertEquals(View.GONE, activity.findViewById(R.id.sliders_container).getVisibility());
        // Showing the sliders again over the open settings sets up the order under test: the first
        // back closes only the sliders, the second closes the settings, the third leaves the
        // screen.
        click(R.id.show_seek_bars);

        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.sliders_container).getVisibility());
        assertNotNull(activity.getPhotoSettings());
        activity.onBackPressed();
        idle();
        assertNull(activity.getPhotoSettings());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void watermarkStaysOnWithoutPurchase() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putBoolean(activity.getString(R.string.pref_show_watermark_key), false).apply();
        // Only pause and stop: tearDown later destroys the replacement built below, not this first
        // activity.
        screen.pause().stop();
        screen = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = screen.get();
        // With no purchase, the rebuilt screen writes the watermark preference back to true, and
        // the renderer draws the watermark.
        assertTrue(prefs.getBoolean(activity.getString(R.string.pref_show_watermark_key), false));
        assertTrue(startPreview().showWatermark);
    }

    @Test
    public void effectSlidersDriveTheNightVisionEffect() {
        CnvEffect effect = (CnvEffect) activity.uiController.overlay;
        // getPixel returns ARGB, so & 0xff keeps the blue byte; a higher gain must make it larger
        // than before.
        int dark = effect.lutBitmap.getPixel(128, 0) & 0xff;
        ((Preference_Seekbar) activity.findViewById(R.id.gain_seekbar)).setValue(90);
        assertTrue((effect.lutBitmap.getPixel(128, 0) & 0xff) > dark);
        // A gain change both rebuilds the lookup bitmap and sets lutDirty.
        assertTrue(effect.lutDirty);
        ((Preference_Seekbar) activity.findViewById(R.id.noise_seekbar)).setValue(5);
        assertEquals(5, effect.noiseLevel);
        // Tiles stay at one until "histogram.tiles" is bought.
        Preference_Seekbar tiles = activity.findViewById(R.id.tiles_seekbar);
        assertTrue(tiles.locked);
        tiles.setValue(4);
        assertEquals(1, effect.tileCount);
    }

    @Test
    public void previewFramesFeedTheHistogram() {
        CnvEffect effect = (CnvEffect) activity.uiController.overlay;
        int w = effect.frameSize.width, h = effect.frameSize.height;
        // A 4:2:0 frame: a full-size luma plane plus chroma at half that size, e.g. 640x480 takes
        // 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Only the luma bytes, the first w * h, are written, cycling through 100 + i % 50; the
        // chroma bytes stay 0.
        for (int i = 0; i < w * h; i++) frame[i] = (byte) (100 + i % 50);
        // The bounds move towards the frame's (100 and 148), faster the closer the frames come.
        for (int i = 0; i < 4; i++) shadowOf(camera()).invokePreviewCallback(frame);
        // A delta of 40 allows for bounds that have only partly moved towards the frame's after
        // four frames.
        assertEquals(100, effect.lowHistogram[0], 40);
        assertEquals(148, effect.highHistogram[0], 40);
        assertEquals(1, effect.tileSize);
    }

    private CameraSettingsFragment openSettings() {
        click(R.id.camera_settings);
        return (CameraSettingsFragment) activity.getPhotoSettings();
    }

    private void clickPreference(CameraSettingsFragment settings, String key) {
        // The preference's click listener is called directly, then the looper is idled so the
        // dialogs or toasts it posts appear.
        Preference pref = settings.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        idle();
    }

    @Test
    public void settingsOpenWithTheCamerasArguments() {
        CameraSettingsFragment settings = openSettings();
        // The settings button passes photoEditMode 1 in the fragment's arguments.
        assertEquals(1, settings.getArguments().getInt("photoEditMode"));
        // The resolution key for camera 0, the camera opened in setUp; its last entry value is
        // Screenshot.
        ListPreference resolution = (ListPreference) settings.findPreference(CameraPrefKeys.getResolutionPreferenceKey(0));
        assertTrue(resolution.getEntries().length > 1);
        assertEquals("Screenshot", resolution.getEntryValues()[resolution.getEntryValues().length - 1]);
    }

    @Test
    public void resetToDefaultsResetsTheEffectSettings() {
        Preference_Seekbar gain = activity.findViewById(R.id.gain_seekbar);
        gain.setValue(90);
        clickPreference(openSettings(), "reset_to_defaults");
        assertEquals(50, gain.getBarValue());
        // With a delta of 150, any blue byte up to 200 passes, so this only rules out a table left
        // much brighter by the gain of 90.
        assertEquals(50, ((CnvEffect) activity.uiController.overlay).lutBitmap.getPixel(200, 0) & 0xff, 150);
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calibrateLevelStoresTheCurrentAngle() {
        // The level reading is put straight into the shared camera state, with no sensor involved.
        activity.cameraState.hasLevelAngle = true;
        activity.cameraState.levelAngle = 7.5;
        clickPreference(openSettings(), "preference_calibrate_level");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The calibration is kept both in memory and in the default preferences under
        // preference_calibrate_level_angle.
        assertEquals(7.5f, activity.cameraState.levelCalibration, 0f);
        assertEquals(7.5f, PreferenceManager.getDefaultSharedPreferences(activity)
                .getFloat("preference_calibrate_level_angle", 0), 0f);
    }

    @Test
    public void rawInfoShowsUntilDontShowAgain() {
        // The fragment is built by hand so supports_raw can be added to the camera's arguments;
        // commitNow attaches it at once, so its preferences can be found on the next line.
        CameraSettingsFragment settings = new CameraSettingsFragment();
        Bundle args = activity.controller.getSettingsArguments(1);
        args.putBoolean("supports_raw", true);
        settings.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(settings, "raw").commitNow();
        Preference raw = settings.findPreference("preference_raw");
        // Calling the change listener directly chooses RAW without a list dialog.
        raw.getOnPreferenceChangeListener().onPreferenceChange(raw, "preference_raw_yes");
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        // The negative button opts out of the notice, so choosing RAW again must show nothing.
        info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // reset clears the latest-dialog record, so a null afterwards means no new dialog was
        // shown.
        ShadowAlertDialog.reset();
        raw.getOnPreferenceChangeListener().onPreferenceChange(raw, "preference_raw_yes");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void saveLocationIsChosenWithTheFolderPicker() {
        clickPreference(openSettings(), "preference_using_saf");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(prefs.getBoolean("preference_using_saf", false));
        // Turning on preference_using_saf starts ACTION_OPEN_DOCUMENT_TREE for a result.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures");
        // receiveResult delivers the picked tree to the activity; its string form is then saved
        // under PhotoSaveTask.PREF_SAVE_LOCATION.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), prefs.getString(PhotoSaveTask.PREF_SAVE_LOCATION, null));
    }

    @Test
    public void unlockAdvancedOffersThePurchaseAndStaysLocked() {
        CameraSettingsFragment settings = openSettings();
        PreferenceGroup advanced = (PreferenceGroup) settings.findPreference("preference_advanced");
        // With nothing bought, the advanced group's first preference starts disabled.
        assertFalse(advanced.getPreference(0).isEnabled());
        clickPreference(settings, "unlock_advanced_properties");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the offer opens the store, but with no purchase made the preference stays
        // disabled and the unlock entry remains.
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(advanced.getPreference(0).isEnabled());
        assertNotNull(settings.findPreference("unlock_advanced_properties"));
    }

    @Test
    public void colorModeTabsSetTheEffectsMode() {
        CnvEffect effect = (CnvEffect) activity.uiController.overlay;
        Horizontal_items modes = activity.findViewById(R.id.id_color_mode);
        // Three mode tabs, and the second has an icon resource set.
        assertEquals(3, modes.items.size());
        assertNotEquals(0, modes.items.get(1).iconRes);
        // Selecting by label: Green sets colorMode 1, and B&W comes back from getModeName.
        modes.getAdapter().selectValue("Green");
        assertEquals(1, effect.colorMode);
        modes.getAdapter().selectValue("B&W");
        assertEquals("B&W", effect.getModeName());
    }

    @Test
    public void stillRowsComeBottomUpFromTheReadBack() {
        // Two rows, bottom row first as GL reads them: red below, blue on top.
        byte[] rgba = {(byte) 255, 0, 0, (byte) 255, (byte) 255, 0, 0, (byte) 255,
                0, 0, (byte) 255, (byte) 255, 0, 0, (byte) 255, (byte) 255};
        // A 2x2 still takes 16 bytes, 4 per RGBA pixel; read-back row 0 becomes bitmap row 1 and
        // row 1 becomes row 0.
        PhotoSaveTask task = new PhotoSaveTask(activity, 2, 2);
        task.pixelCallback.onFrame(rgba);
        Bitmap picture = task.toBitmap();
        // (0, 0) is the bitmap's top-left, taken from the second read-back row, which is blue.
        assertEquals(Color.BLUE, picture.getPixel(0, 0));
        assertEquals(Color.RED, picture.getPixel(1, 1));
    }
}
