/*
 * Drives the image screen, the video screen and camera-mode recording under Robolectric, and
 * checks that the shared bitmaps or a played video reach the render thread. It also covers how
 * sliders, the histogram, locks, the watermark, stills and recordings behave. Tests open
 * activities through open(), which keeps the controller and activity in fields that tearDown later
 * pauses, stops and destroys. The render thread runs on its own, so startPreview, waitFor and
 * drain let the main looper clock and that thread move forward before anything is asserted.
 * loadImage fills the static CameraGlobals bitmaps that ImageActivity reads, so it must run before
 * openImage.
 */
package com.draralix.CameraApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;

import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.CameraApp.store.StoreActivity;
import com.draralix.android.ColorNightVisionEffect.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.camera.ui.CameraActivity;
import app.camera.util.AppUtils;
import app.camera.util.CameraGlobals;
import app.camera.util.store.FeatureFlags;
import app.render.SurfaceRenderer;
import app.render.VideoRecorder;

@RunWith(RobolectricTestRunner.class)
public class ImageVideoScreenTest {
    /**
     * Set by open() and reassigned when a test rebuilds a screen; tearDown uses them to shut down
     * whichever activity is current.
     */
    private ActivityController<? extends CameraActivity> screen;
    private CameraActivity activity;

    @After
    public void tearDown() {
        // FeatureFlags is a singleton, so products bought in one test would otherwise unlock
        // features in the next.
        FeatureFlags.getInstance().products.clear();
        // Some tests destroy the screen themselves, and destroying it twice would fail, so the
        // check on isDestroyed skips those.
        if (screen != null && !activity.isDestroyed()) screen.pause().stop().destroy();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, and the clock that the render thread's delayed frames follow, until
     * the render (or saving) thread has brought the condition about.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time for the other thread and moves the fake clock 10
        // ms, for at most 3000 rounds (about 30 seconds). A condition that never holds then fails
        // the assert below instead of hanging.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the render thread has handled everything sent to it so far. */
    private void drain(VideoRecorder renderer) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs its messages in order, so the latch counts down only after every
        // message posted before it has run.
        renderer.handler.post(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Click handlers may post work to the main looper, so it is run before the test looks at
        // the result.
        idle();
    }

    /**
     * The shared bitmaps as MainMenu's ImageLoadTask leaves them: full size, fit in 640, its copy.
     * The host's legacy graphics scale no pixels, so the 640 one is painted after scaling.
     */
    private static void loadImage(int width, int height) {
        CameraGlobals.previewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        CameraGlobals.previewBitmap.eraseColor(Color.rgb(100, 120, 140));
        // For 1280 by 960 this gives the 640-wide preview that
        // imageScreenShowsTheSharedImageThroughTheEffect asserts.
        CameraGlobals.originalBitmap = AppUtils.scaleBitmapKeepRatio(CameraGlobals.previewBitmap, 640, 640);
        CameraGlobals.originalBitmap.eraseColor(Color.rgb(100, 120, 140));
        // editedBitmap is a mutable copy that the filters write into, while originalBitmap keeps
        // the unfiltered pixels that a reset restores.
        CameraGlobals.editedBitmap = CameraGlobals.originalBitmap.copy(CameraGlobals.originalBitmap.getConfig(), true);
    }

    private <T extends CameraActivity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist on return.
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        screen = opened;
        activity = opened.get();
        return opened.get();
    }

    private ImageActivity openImage() {
        // This is the same extra MainMenu sends when it opens the image screen.
        return open(ImageActivity.class, new Intent().putExtra("fileFromCamera", true));
    }

    private VideoActivity openVideo() {
        Uri uri = Uri.parse("content://media/external/video/media/3");
        // MediaInfo(5000, 0) gives the shadow player a 5000 ms video with no preparation delay, so
        // it can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        return open(VideoActivity.class, new Intent().putExtra("videoUri", uri.toString()));
    }

    /** The preview surface arrives; waits until the render thread has handed its texture over. */
    private VideoRecorder startPreview() throws InterruptedException {
        TextureView view = (TextureView) activity.cameraState.preview.getView();
        // The listener is called directly with a 640 by 480 surface, as the platform would when
        // the preview view gets one.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 480);
        waitFor(() -> activity.cameraState.inputTexture != null);
        // Runs whatever the render thread posted back to the main thread along with the texture.
        idle();
        return activity.videoRecorder;
    }

    private Preference_Seekbar bar(int id) {
        return activity.findViewById(id);
    }

    private static int edited() {
        // loadImage paints every pixel the same colour, so one pixel stands for the whole image
        // unless an effect only reaches the rim.
        return CameraGlobals.editedBitmap.getPixel(10, 10);
    }

    @Test
    public void imageScreenShowsTheSharedImageThroughTheEffect() throws Exception {
        loadImage(1280, 960);
        openImage();
        VideoRecorder renderer = startPreview();
        assertFalse(activity.isFinishing());
        // The renderer draws through the screen's own effect chain, so changes made in the UI
        // reach the frame.
        assertSame(activity.uiController, renderer.effectChain);
        // Same object, not a copy: slider edits to editedBitmap are what the renderer shows.
        assertSame(CameraGlobals.editedBitmap, renderer.backgroundBitmap);
        assertEquals(640, activity.cameraState.cameraSettings.getPreviewSize().width);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_filters_id).getVisibility());
    }

    @Test
    public void imageHistogramFollowsTheImageWhenOpenedAndAfterATileChange() throws Exception {
        // The purchased product is what lets the tile slider take effect.
        FeatureFlags.getInstance().addProduct(RuntimeEnvironment.getApplication(), "histogram.tiles", 0, 0, 0, 0);
        FeatureFlags.getInstance().find("histogram.tiles").purchased = true;
        loadImage(64, 48);
        // Greys from 20 on the left to 235 on the right.
        int w = CameraGlobals.editedBitmap.getWidth(), h = CameraGlobals.editedBitmap.getHeight();
        int[] row = new int[w];
        // For a width of 64, x = 0 gives 20 and x = 63 gives 20 + 215 = 235, so the bounds
        // expected below come from this ramp.
        for (int x = 0; x < w; x++) { int v = 20 + 215 * x / (w - 1); row[x] = Color.rgb(v, v, v); }
        for (int y = 0; y < h; y++) CameraGlobals.editedBitmap.setPixels(row, 0, w, 0, y, w, 1);
        openImage();
        startPreview();
        CnvEffect effect = (CnvEffect) activity.uiController.overlay;
        // The tolerances allow for the histogram's bucketing of the ramp.
        assertEquals(20, effect.lowHistogram[0], 3);
        assertEquals(235, effect.highHistogram[0], 6);

        // Two by two tiles: the left ones hold the darker half, the right ones the lighter.
        bar(R.id.tiles_seekbar).setValue(2);
        assertEquals(2, effect.tileSize);
        // Tile 0 is the top-left one, covering x 0 to 31, whose brightest grey is 20 + 215*31/63 =
        // 125. Tile 1, to its right, starts at x = 32 with 20 + 215*32/63 = 129.
        assertEquals(127, effect.highHistogram[0], 5);
        assertEquals(128, effect.lowHistogram[1], 5);
        assertEquals(235, effect.highHistogram[3], 6);
    }

    @Test
    public void filterSlidersFilterTheImageAndResetPutsItBack() throws Exception {
        loadImage(64, 48);
        openImage();
        VideoRecorder renderer = startPreview();
        int original = edited();
        int[] bars = {R.id.brightnessSB, R.id.ContrastSB, R.id.RedSB, R.id.GreenSB, R.id.BlueSB, R.id.SaturationSB};
        for (int id : bars) {
            // Each filter moves the sampled pixel at 40 and must put it back exactly at 0.
            bar(id).setValue(40);
            assertNotEquals(original, edited());
            // The slider asks for a frame that takes up the new picture.
            drain(renderer);
            // backgroundDirty is cleared only once a frame has taken up the edited bitmap.
            assertFalse(renderer.backgroundDirty);
            bar(id).setValue(0);
            assertEquals(original, edited());
        }
        // Filtering never writes into originalBitmap; resets depend on that.
        assertEquals(original, CameraGlobals.originalBitmap.getPixel(10, 10));
        bar(R.id.brightnessSB).setValue(30);
        bar(R.id.RedSB).setValue(-50);
        // Mixed values on two sliders must all return to 0, with the image restored.
        click(R.id.resetPhotoFilters);
        for (int id : bars) assertEquals(0, bar(id).getProgress(), 0);
        assertEquals(original, edited());
    }

    @Test
    public void vignetteStaysLockedUntilBoughtAndItsLockOffersThePurchase() throws Exception {
        loadImage(64, 48);
        openImage();
        Preference_Seekbar vignette = bar(R.id.VignetteSB);
        int original = edited();
        // While locked, the slider leaves the image unchanged and shows its lock button.
        vignette.setValue(80);
        assertEquals(original, edited());
        assertEquals(View.VISIBLE, vignette.getLockBtn().getVisibility());

        vignette.getLockBtn().performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the offer dialog opens the store screen.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Bought: the lock lets the slider go and the vignette darkens the rim.
        FeatureFlags.getInstance().addProduct(activity, "full.version", 0, 0, 0, 0);
        FeatureFlags.getInstance().find("full.version").purchased = true;
        // With full.version bought, tapping the lock releases the slider instead of offering the
        // purchase.
        vignette.getLockBtn().performClick();
        assertFalse(vignette.locked);
        vignette.setValue(80);
        // The corner pixel is sampled because the vignette darkens the rim.
        assertNotEquals(original, CameraGlobals.editedBitmap.getPixel(0, 0));
    }

    @Test
    public void takePhotoSavesTheEditedImageAtFullSize() throws Exception {
        loadImage(1280, 960);
        openImage();
        VideoRecorder renderer = startPreview();
        // The stream from pictureOutput is later checked by assertPhotoSaved, here for 1280 by 960
        // rather than the 640-wide preview size.
        ByteArrayOutputStream jpeg = CameraScreenTest.pictureOutput(activity);
        click(R.id.take_photo);
        // The renderer filters the full-size image for the still, reads it back and saves it.
        waitFor(() -> !activity.cameraState.takingPhoto);
        assertFalse(renderer.capturingStill);
        CameraScreenTest.assertPhotoSaved(activity, jpeg, 1280, 960);
    }

    @Test
    public void imageScreenWithoutTheBitmapsFinishes() {
        CameraGlobals.previewBitmap = null;
        CameraGlobals.originalBitmap = null;
        CameraGlobals.editedBitmap = null;
        openImage();
        assertTrue(activity.isFinishing());
        // Result 99 is the code MainMenu answers with its failed_to_open_image toast.
        assertEquals(99, shadowOf(activity).getResultCode());
        // The screen finishes before any renderer is made.
        assertNull(activity.videoRecorder);
    }

    @Test
    public void turningTheImageScreenFinishesTheNewOneAfterTheBitmapsAreRecycled() {
        loadImage(64, 48);
        openImage();
        Bundle state = new Bundle();
        // Saving state and destroying the screen recycles the shared bitmaps, as the assert
        // checks.
        screen.pause().stop().saveInstanceState(state).destroy();
        assertTrue(CameraGlobals.originalBitmap.isRecycled());
        // The system builds the new screen from the saved state; it does not resume a finished one.
        screen = Robolectric.buildActivity(ImageActivity.class, new Intent().putExtra("fileFromCamera", true))
                .create(state).start().restoreInstanceState(state);
        activity = screen.get();
        assertTrue(activity.isFinishing());
        // A device's Bitmap throws on reading a recycled one; the host's does not, so the check is
        // that the new screen took no histogram from it.
        assertTrue(((CnvEffect) activity.uiController.overlay).needsRefresh);
    }

    @Test
    public void videoScreenPlaysTheVideoThroughTheRenderer() throws Exception {
        VideoActivity video = openVideo();
        VideoRecorder renderer = startPreview();
        // A video screen with a registered URI stays open.
        assertFalse(video.isFinishing());
        assertSame(activity.uiController, renderer.effectChain);
        waitFor(() -> shadowOf(video.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        screen.pause();
        // Pausing the screen pauses the player, and destroying it ends the player.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(video.mediaPlayer).getState());
        screen.resume();
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(video.mediaPlayer).getState());
    }

    @Test
    public void videoFramesFeedTheHistogramThroughTheRenderersCapture() throws Exception {
        openVideo();
        VideoRecorder renderer = startPreview();
        CnvEffect effect = (CnvEffect) activity.uiController.overlay;
        // Before any frame is captured, the high bound sits at 255.
        assertEquals(255, effect.highHistogram[0], 0);
        // The platform signals the video's new frames on the renderer's texture; each asks for a
        // capture. The read-back is blank here, so the bounds move towards 0.
        for (int i = 0; i < 100 && effect.highHistogram[0] > 128; i++) {
            // postEventFromNative is SurfaceTexture's static frame-available hook, so calling it
            // with a weak reference to the renderer's texture fires that texture's listener, as a
            // decoded video frame would. Up to 100 frames are sent.
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(renderer.cameraTexture)));
            drain(renderer);
            // The second drain also covers work that the first drained message posted to the
            // handler.
            drain(renderer);
        }
        assertTrue(effect.highHistogram[0] < 128);
    }

    @Test
    public void recordingOnTheImageScreenAsksForFramesUntilPausedOrStopped() throws Exception {
        loadImage(64, 48);
        openImage();
        VideoRecorder renderer = startPreview();
        // Switching to video mode turns take_photo into the record toggle.
        click(R.id.switch_video);
        click(R.id.take_photo);
        ShadowMediaRecorder device = shadowOf(activity.cameraState.mediaRecorder);
        waitFor(() -> renderer.recording);
        AtomicInteger frames = new AtomicInteger();
        // Replacing frameRenderer is posted to the render handler so it happens on the thread that
        // uses it, keeping the same EGL core and recorder surface.
        renderer.handler.post(() -> renderer.frameRenderer = new SurfaceRenderer(renderer.eglCore,
                renderer.frameRenderer.surface, false) {
            @Override
            public boolean swapBuffers() {
                // Each swapBuffers is one frame sent to the recorder, which is what the count
                // measures.
                frames.incrementAndGet();
                return super.swapBuffers();
            }
        });
        waitFor(() -> frames.get() >= 5);

        click(R.id.pause_video);
        drain(renderer);
        int atPause = frames.get();
        // 300 ms of the fake clock would normally bring several frames; while paused, none must
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        drain(renderer);
        assertEquals(atPause, frames.get());

        click(R.id.pause_video);
        // Resuming brings frames again before the recording is stopped as the first insert.
        waitFor(() -> frames.get() >= atPause + 5);
        stopAndSave(renderer, device, 1);
    }

    @Test
    public void videoScreenWithoutTheVideoFinishes() {
        open(VideoActivity.class, new Intent());
        assertTrue(activity.isFinishing());
        // Without a videoUri extra, the screen finishes with result 99, the code MainMenu maps to
        // its failed_to_open_video toast.
        assertEquals(99, shadowOf(activity).getResultCode());
    }

    @Test
    public void watermarkIsForcedOnTheVideoScreenEvenWhenBought() throws Exception {
        FeatureFlags.getInstance().addProduct(RuntimeEnvironment.getApplication(), "full.version", 0, 0, 0, 0);
        FeatureFlags.getInstance().find("full.version").purchased = true;
        openVideo();
        // The video screen shows the watermark even though full.version is bought.
        assertTrue(startPreview().showWatermark);
        screen.pause().stop().destroy();
        // The camera screen needs a back camera registered; with the same purchase, it shows no
        // watermark.
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        open(com.draralix.CameraApp.CameraActivity.class, new Intent());
        assertFalse(startPreview().showWatermark);
    }

    private void recordPauseSnapshotAndStop() throws Exception {
        // Clearing lastPath means stopAndSave's wait only passes once this recording has been
        // saved.
        CameraGlobals.lastPath = "";
        VideoRecorder renderer = startPreview();
        click(R.id.switch_video);
        assertTrue(activity.cameraState.isVideo());
        click(R.id.take_photo);
        MediaRecorder recorder = activity.cameraState.mediaRecorder;
        ShadowMediaRecorder device = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, device.getState());
        // The recorder takes its frames from a surface, and the renderer's frame target is that
        // very surface, as the next asserts show.
        assertEquals(MediaRecorder.VideoSource.SURFACE, device.getVideoSource());
        waitFor(() -> renderer.recording);
        assertSame(recorder.getSurface(), renderer.frameRenderer.surface);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_video).getVisibility());

        click(R.id.pause_video);
        // The first pause tap sets paused; the second resumes the recording.
        assertTrue(renderer.paused);
        click(R.id.pause_video);
        // A frame request gives the render thread a pass in which it takes up the resume.
        renderer.requestFrameUpdate();
        waitFor(() -> !renderer.paused);
        drain(renderer);

        ByteArrayOutputStream still = CameraScreenTest.pictureOutput(activity);
        click(R.id.take_photo_when_video_recording);
        assertTrue(activity.cameraState.takingPhoto);
        // The still is taken on a frame, so one is requested.
        renderer.requestFrameUpdate();
        waitFor(() -> !activity.cameraState.takingPhoto);
        // While recording, the still is saved at the 640 by 480 preview size.
        CameraScreenTest.assertPhotoSaved(activity, still, 640, 480);

        stopAndSave(renderer, device, 2); // after the still's insert
        assertEquals(View.GONE, activity.findViewById(R.id.pause_video).getVisibility());
    }

    /** The device writes the file; stopping copies it into the movies (insert number n) and remembers it. */
    private void stopAndSave(VideoRecorder renderer, ShadowMediaRecorder device, int n) throws Exception {
        // Stands in for what the device recorder would have written to its output path.
        byte[] movie = {1, 2, 3, 4};
        try (FileOutputStream out = new FileOutputStream(device.getOutputPath())) {
            out.write(movie);
        }
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, n);
        // Bytes written to this URI are captured, so the copied movie can be compared.
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, saved);
        // A take_photo tap while recording stops the recording.
        click(R.id.take_photo);
        // lastPath becomes the movie's URI only once the copy is done.
        waitFor(() -> uri.toString().equals(CameraGlobals.lastPath));
        assertArrayEquals(movie, saved.toByteArray());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, device.getState());
        assertFalse(renderer.recording);
    }

    @Test
    public void recordsInCameraMode() throws Exception {
        // Registers camera 0 so the camera screen can open it.
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        open(com.draralix.CameraApp.CameraActivity.class, new Intent());
        recordPauseSnapshotAndStop();
    }

    @Test
    public void recordsInVideoMode() throws Exception {
        openVideo();
        recordPauseSnapshotAndStop();
    }
}
