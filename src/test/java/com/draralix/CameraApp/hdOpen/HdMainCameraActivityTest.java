/*
 * Runs the main camera activity under Robolectric against a shadow camera. Each test builds the
 * activity, feeds it a preview surface by hand and waits until the camera previews into the
 * renderer, then checks photo capture, video pause and resume, back-press handling, rotation in
 * masking mode, the watermark purchase and the pause and resume lifecycle. The FeatureFlags
 * singleton keeps its product list across tests, so it is cleared before and after each one.
 */
package com.draralix.CameraApp.hdOpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;

import com.draralix.android.ColorNightVisionEffect.R;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import app.camera.util.AppInfo;
import app.camera.util.store.FeatureFlags;
import app.render.VideoRecorder;

@RunWith(RobolectricTestRunner.class)
public class HdMainCameraActivityTest {
    /**
     * Kept so a test can drive lifecycle steps such as pause and resume, and so tearDown can end
     * whichever instance a test built last.
     */
    private ActivityController<HdMainCameraActivity> screen;
    private HdMainCameraActivity activity;

    @Before
    public void setUp() {
        // Clears products left by an earlier test, since the singleton outlives each test.
        FeatureFlags.getInstance().products.clear();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers camera 0 so the activity finds a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        screen = Robolectric.buildActivity(HdMainCameraActivity.class).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy, which stops the renderer, then
        // clears the products again.
        screen.pause().stop().destroy();
        FeatureFlags.getInstance().products.clear();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preview surface arrives; waits until the camera previews into the renderer's texture. */
    private VideoRecorder startPreview() throws InterruptedException {
        TextureView view = (TextureView) activity.cameraState.preview.getView();
        // Robolectric never creates the preview surface, so the listener is called directly with a
        // 640x480 texture.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        // Polls for up to 3000 x 10 ms, about 30 s, idling the main looper each time so that
        // posted work can run.
        for (int i = 0; i < 3000 && !shadowOf(activity.controller.camera).isPreviewing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(shadowOf(activity.controller.camera).isPreviewing());
        assertNotNull(activity.cameraState.inputTexture);
        return activity.videoRecorder;
    }

    private void click(int id) {
        // Idles afterwards so that work the click posts has run before the test checks the result.
        activity.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void opensTheLiveCameraScreen() throws Exception {
        VideoRecorder renderer = startPreview();
        assertEquals(1, activity.mode);
        assertFalse(activity.isFinishing());
        assertTrue(renderer.isAlive());
        assertNotNull(activity.findViewById(R.id.sliders_container).findViewById(R.id.gain_seekbar));
    }

    @Test
    public void takePhotoLogsTheCaptureAndTakesIt() throws Exception {
        VideoRecorder renderer = startPreview();
        ShadowLog.clear();
        click(R.id.take_photo);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Answers");
        assertEquals(1, events.size());
        // Exactly one "Answers" log entry is expected, which is why the log is cleared first. The
        // message is checked only up to the filter name.
        assertTrue(events.get(0).msg, events.get(0).msg.startsWith("Capture {Event=Camera Photo, Usage=1, State=False, Front=No, Filter="));
        assertTrue(activity.cameraState.takingPhoto);
        assertTrue(renderer.capturingStill);
    }

    @Test
    public void pauseAndResumeKeepThePausedTimeOut() throws Exception {
        VideoRecorder renderer = startPreview();
        // Set directly, so the pause button acts without a recording being started.
        activity.cameraState.videoMode = true;
        click(R.id.pause_video);
        assertTrue(renderer.paused);
        assertTrue(activity.cameraState.videoPaused);
        // Moves the pause start a second back, so resuming should add between 1000 and 2000 ms of
        // paused time.
        renderer.pauseStartMillis -= 1000;
        click(R.id.pause_video);
        assertTrue(renderer.pausedDuration >= 1000 && renderer.pausedDuration < 2000);
        assertTrue(renderer.resumeRequested);
        assertFalse(activity.cameraState.videoPaused);
    }

    @Test
    public void backClosesSlidersThenMaskingThenLeaves() throws Exception {
        startPreview();
        activity.findViewById(R.id.masking_layout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shutter_buttons).setVisibility(View.GONE);
        // Opens the sliders on top of the masking layout.
        click(R.id.show_seek_bars);

        // Each press closes one layer: the sliders first, then the masking layout, which brings
        // the shutter buttons and sliders container back. The third press does not leave; only the
        // fourth finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.sliders_container));
        assertEquals(View.VISIBLE, visibility(R.id.masking_layout));
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.masking_layout));
        assertEquals(View.VISIBLE, visibility(R.id.shutter_buttons));
        assertEquals(View.VISIBLE, visibility(R.id.sliders_container));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openingInMaskingModeTurnsTheMaskingLayoutLikeTheInfoText() {
        screen.pause().stop().destroy();
        // Built only through create and start, so the masking layout can be made visible before
        // resume.
        screen = Robolectric.buildActivity(HdMainCameraActivity.class).create().start();
        activity = screen.get();
        activity.findViewById(R.id.masking_layout).setVisibility(View.VISIBLE);
        screen.resume();
        // Runs delayed tasks posted within the first second, after which both views are expected
        // at 90 degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(90f, activity.findViewById(R.id.info_Text).getRotation(), 0f);
        assertEquals(90f, activity.findViewById(R.id.masking_layout).getRotation(), 0f);
    }

    @Test
    public void owningTheWatermarkProductSetsTheWatermarkPreference() {
        FeatureFlags flags = FeatureFlags.getInstance();
        // Registers the product and marks it purchased before a fresh activity is built, so
        // creation sees it owned.
        flags.addProduct(activity, "advanced.camera.options", R.string.advanced_camera, 4, R.drawable.ic_advanced_camera, 0);
        flags.find("advanced.camera.options").purchased = true;
        AppInfo.forceWatermark = false;
        try {
            screen.pause().stop().destroy();
            screen = Robolectric.buildActivity(HdMainCameraActivity.class).setup();
        } finally {
            // Cleared in finally, so a failed build cannot leave the purchased product for later
            // tests.
            flags.products.clear();
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(screen.get().getString(R.string.pref_show_watermark_key), false));
        assertTrue(AppInfo.forceWatermark);
    }

    @Test
    public void pausesAndResumesWithTheActivity() throws Exception {
        VideoRecorder renderer = startPreview();
        Camera first = activity.controller.camera;
        // Pausing drops the renderer, stops its thread, releases the camera and clears the
        // settings; resume rebuilds the renderer and settings.
        screen.pause();
        assertNull(activity.videoRecorder);
        assertFalse(renderer.isAlive());
        assertTrue(shadowOf(first).isReleased());
        assertNull(activity.cameraState.cameraSettings);
        screen.resume();
        idle();
        assertNotNull(activity.cameraState.cameraSettings);
        assertTrue(activity.videoRecorder.isAlive());
    }
}
