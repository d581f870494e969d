package com.draralix.CameraApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.android.ColorNightVisionEffect.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import app.camera.base.save.PhotoSaveTask;
import app.camera.util.CameraGlobals;
import app.render.VideoRecorder;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private ActivityController<CameraActivity> screen;
    private CameraActivity activity;

    @Before
    public void setUp() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        CameraGlobals.lastPath = "";
        CameraGlobals.dirty = false;
        screen = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera camera() {
        return activity.controller.camera;
    }

    /** Runs the main looper until the render thread has brought the condition about. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The preview surface arrives; waits until the render thread has handed its texture over. */
    private VideoRecorder startPreview() throws InterruptedException {
        TextureView view = (TextureView) activity.cameraState.preview.getView();
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        waitFor(() -> activity.cameraState.inputTexture != null);
        idle();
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
        assertSame(activity.uiController, renderer.effectChain);
        assertTrue(shadowOf(camera()).isPreviewing());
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

    @Test
    public void takePhotoGoesThroughTheRenderersStillPath() throws Exception {
        VideoRecorder renderer = startPreview();
        click(R.id.take_photo);
        assertTrue(activity.cameraState.takingPhoto);
        assertTrue(renderer.capturingStill);
        assertTrue(renderer.frameSink instanceof PhotoSaveTask.PixelCallback);
        assertEquals(View.GONE, activity.findViewById(R.id.top_controls).getVisibility());
        // A camera frame arrives: the still is drawn and read back. On the JVM the direct buffer
        // refuses array(), so the still ends on the failure callback.
        renderer.requestFrameUpdate();
        waitFor(() -> !activity.cameraState.takingPhoto);
        assertFalse(renderer.capturingStill);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_controls).getVisibility());
    }

    @Test
    public void switchCameraOpensTheOtherCamera() {
        assertFalse(activity.cameraState.cameraSettings.isFrontFacing());
        Camera first = camera();
        click(R.id.switch_camera);
        assertTrue(shadowOf(first).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.cameraState.cameraSettings.isFrontFacing());
    }

    @Test
    public void exposureSliderAndLockDriveTheCamera() {
        Camera.Parameters params = camera().getParameters();
        params.set("min-exposure-compensation", -4);
        params.set("max-exposure-compensation", 4);
        camera().setParameters(params);
        click(R.id.exposure);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exposure_container).getVisibility());
        SeekBar bar = activity.findViewById(R.id.exposure_seekbar);
        assertEquals(8, bar.getMax());
        bar.setProgress(6);
        assertEquals(2, camera().getParameters().getExposureCompensation());

        click(R.id.exposure_lock);
        assertTrue(camera().getParameters().getAutoExposureLock());
        assertTrue(activity.findViewById(R.id.exposure_lock).isSelected());
        click(R.id.exposure_lock);
        assertFalse(camera().getParameters().getAutoExposureLock());
    }

    @Test
    public void vrToggleAndMaxBrightness() {
        click(R.id.id_vr_mode);
        assertTrue(CameraGlobals.dirty);
        assertEquals(View.GONE, activity.findViewById(R.id.shutter_buttons).getVisibility());

        click(R.id.id_max_brightness);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        click(R.id.id_max_brightness);
        assertTrue(activity.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void galleryShareAndTrashUseTheLastCapture() {
        String last = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new ContentValues()).toString();
        CameraGlobals.lastPath = last;
        click(R.id.gallery);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.draralix.CameraApp.cameralib.OpenGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(last, gallery.getStringExtra("uri"));

        click(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(last, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        click(R.id.trash);
        assertEquals(last, shadowOf(activity.getContentResolver()).getDeletedUris().get(0).toString());
        assertEquals("", CameraGlobals.lastPath);
    }

    @Test
    public void backClosesSlidersThenSettingsThenLeaves() throws Exception {
        startPreview();
        click(R.id.show_seek_bars);
        click(R.id.camera_settings);
        assertNotNull(activity.getPhotoSettings());
        assertEquals(View.GONE, activity.findViewById(R.id.sliders_container).getVisibility());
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
        screen.pause().stop();
        screen = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = screen.get();
        assertTrue(prefs.getBoolean(activity.getString(R.string.pref_show_watermark_key), false));
        assertTrue(startPreview().showWatermark);
    }

    @Test
    public void effectSlidersDriveTheNightVisionEffect() {
        CnvEffect effect = (CnvEffect) activity.uiController.overlay;
        int dark = effect.lutBitmap.getPixel(128, 0) & 0xff;
        ((Preference_Seekbar) activity.findViewById(R.id.gain_seekbar)).setValue(90);
        assertTrue((effect.lutBitmap.getPixel(128, 0) & 0xff) > dark);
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
        int w = effect.renderer.width, h = effect.renderer.height;
        byte[] frame = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) frame[i] = (byte) (100 + i % 50);
        // The first frame after a reset carries almost no weight; the next one counts.
        shadowOf(camera()).invokePreviewCallback(frame);
        shadowOf(camera()).invokePreviewCallback(frame);
        assertEquals(100, effect.lowHistogram[0], 2);
        assertEquals(148, effect.highHistogram[0], 2);
        assertEquals(1, effect.tileSize);
    }
}
