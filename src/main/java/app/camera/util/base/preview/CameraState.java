/*
 * Holds the camera screen's shared state and drives its source. The constructor puts a
 * TexturePreview behind the parent's other children. openSource builds cameraSettings from the
 * camera host (mode 1), the edited bitmap (mode 0) or the VideoActivity's player (mode 2).
 * restartPreview feeds frames into inputTexture only once both that texture and cameraSettings
 * exist. startRecording gives a MediaRecorder's input surface to the activity's VideoRecorder;
 * stopRecording detaches it on the renderer's thread, then saveVideo copies the file to MediaStore
 * on a worker thread. Accelerometer events update levelAngle, and toasts are posted to the main
 * looper so any thread may show them.
 */
package app.camera.util.base.preview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.analytics.core.Analytics;
import app.camera.ui.CameraActivity;
import app.camera.util.AppUtils;
import app.camera.util.CameraGlobals;
import app.camera.util.base.settings.CameraSettings;
import app.camera.util.base.settings.VideoSettings;
import app.camera.util.gl.CameraEffect;
import app.render.VideoRecorder;

import com.draralix.CameraApp.VideoActivity;

import com.draralix.android.ColorNightVisionEffect.R;

/**
 * The state of the camera screen: its source (camera, image or video), the preview view, the
 * capture flags and the level sensor.
 */
public class CameraState implements SensorEventListener {
    /** The recordings' frames per second. */
    public static final int VIDEO_FRAME_RATE = 30;
    /**
     * Its context must be a CameraActivity for getActivity, and a VideoActivity in mode 2.
     */
    public final CameraHost host;
    /** 0 image, 1 camera, 2 video. */
    public final int mode;
    public final PreviewView preview;
    /**
     * Null means the source is closed; openSource does nothing while it is set.
     */
    public CameraSettings cameraSettings;
    /** The renderer's input texture, set on the render thread once it exists. */
    public volatile SurfaceTexture inputTexture;
    public MediaPlayer shutterSoundPlayer;
    /** The running recording, null when none. */
    public MediaRecorder mediaRecorder;
    /**
     * Always the cache file "recording.mp4"; saveVideo deletes it after copying.
     */
    public File videoFile;

    public boolean forceApply;
    /**
     * Read by isVideo and cleared by reset.
     */
    public boolean videoMode;
    public boolean videoPaused;
    public boolean takingPhoto;
    /**
     * One-shot flag: restartPreview honours it once and then clears it.
     */
    public boolean skipEffectReload;

    public int displayRotation;
    /**
     * Degrees from the camera's CameraInfo, or from the video file's rotation metadata in mode 2.
     */
    public int sensorOrientation;
    /**
     * Width over height; 0 means unset, and TexturePreview then fills its given size.
     */
    public double aspectRatio;

    /**
     * False until the first accelerometer event arrives.
     */
    public boolean hasLevelAngle;
    public double levelAngle;
    public float levelCalibration;

    public CameraState(CameraHost host, ViewGroup parent, int mode) {
        this.host = host;
        this.mode = mode;
        // The view registers itself for surface callbacks; index 0 places it behind the existing
        // controls.
        TexturePreview view = new TexturePreview(host.getContext(), this);
        parent.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        preview = view;
        // Needs the host's context, so host is assigned first.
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
     * Opens the source for the mode: the camera, the shared image or the video. Throws when it
     * can't.
     */
    public void openSource() {
        // Switching sources requires closeSource first, because an already opened source is kept
        // as is.
        if (cameraSettings != null) return;
        if (mode == 1) {
            cameraSettings = host.openCamera();
        } else if (mode == 0) {
            // Mode 0 takes its size from the shared edited bitmap and counts as not front-facing.
            if (CameraGlobals.editedBitmap == null) throw new IllegalStateException("No image");
            cameraSettings = new CameraSettings(CameraGlobals.editedBitmap.getWidth(),
                    CameraGlobals.editedBitmap.getHeight(), false);
        } else if (mode == 2) {
            VideoActivity activity = (VideoActivity) getActivity();
            if (activity.mediaPlayer == null) throw new IllegalStateException("No video");
            // The file's rotation turns the frames as the renderer and the stills read them.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(activity, activity.videoUri);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                // If reading or parsing fails, the exception is logged and sensorOrientation keeps
                // its previous value.
                if (rotation != null) sensorOrientation = Integer.parseInt(rotation);
                retriever.release();
            } catch (Exception e) {
                Analytics.logException(e);
            }
            cameraSettings = new VideoSettings(activity.mediaPlayer.getVideoWidth(),
                    activity.mediaPlayer.getVideoHeight(), sensorOrientation);
        }
    }

    public void closeSource() {
        if (mode == 1) host.closeCamera();
        // The pause happens only when a source was opened and the video is playing; mode 0 has
        // nothing to close.
        if (mode == 2 && cameraSettings != null && ((VideoActivity) getActivity()).mediaPlayer.isPlaying()) {
            ((VideoActivity) getActivity()).mediaPlayer.pause();
        }
        // Cleared so the next openSource opens the source again.
        cameraSettings = null;
    }

    /**
     * (Re)starts the source's frames into the renderer's texture and reloads the effect unless
     * the caller asked to keep it.
     */
    public void restartPreview() {
        CameraActivity activity = getActivity();
        // inputTexture is set from the render thread and cameraSettings by openSource; if either
        // is missing no frames start, but the effect still reloads.
        if (inputTexture != null && cameraSettings != null) {
            if (mode == 1) {
                host.startPreview(inputTexture);
            } else if (mode == 0 && activity.videoRecorder != null) {
                // A still image has no frame stream, so the renderer is only asked to draw again.
                activity.videoRecorder.requestFrameUpdate();
            } else if (mode == 2) {
                // The video plays into the renderer's texture.
                MediaPlayer player = ((VideoActivity) activity).mediaPlayer;
                // The player gets a new Surface wrapping the current texture on every restart.
                player.setSurface(new Surface(inputTexture));
                player.start();
            }
        }
        if (!skipEffectReload && activity.uiController != null) {
            activity.uiController.loadEffect();
        }
        // Cleared even when uiController was null, so the skip never carries into a later restart.
        skipEffectReload = false;
    }

    /**
     * Makes the effect named name the current one; keep stores the choice.
     */
    public void applyEffect(String name, boolean keep) {
        CameraActivity activity = getActivity();
        // Needs uiController; with no matching name the overlay stays unchanged, and with
        // duplicate names the last match wins.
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
        // Only name and keep are passed on; force and reload have no effect here.
        applyEffect(name, keep);
    }

    public void setAspectRatio(double ratio) {
        // An unchanged ratio skips the relayout.
        if (ratio == aspectRatio) return;
        aspectRatio = ratio;
        // The relayout makes TexturePreview.onMeasure fit the new ratio.
        preview.getView().requestLayout();
    }

    /** Stops the recording after an error (what and extra as a MediaRecorder reports them). */
    public void stopRecording(int what, int extra) {
        Analytics.log("Recording error " + what + " " + extra);
        // The recording is ended and saved as usual before the error toast is shown.
        stopRecording();
        showError(null, R.string.camera_error);
    }

    /**
     * Records what the renderer draws, at the source's size: the recorder's input surface becomes
     * the renderer's second target.
     */
    public void startRecording() {
        final CameraActivity activity = getActivity();
        // With no renderer or no open source, the controls come back and nothing is recorded.
        if (activity.videoRecorder == null || cameraSettings == null) {
            activity.setControlsVisible(true);
            return;
        }
        CameraSettings.Size2 size = cameraSettings.getPreviewSize();
        // Encoders take even sizes only.
        int width = size.width & ~1;
        int height = size.height & ~1;
        MediaRecorder recorder = new MediaRecorder();
        try {
            videoFile = new File(activity.getCacheDir(), "recording.mp4");
            // MediaRecorder needs this order: source, then output format, then encoder and size,
            // then prepare before start.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoFile.getPath());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // 8 bits per pixel per second: 1920x1080 gives 16,588,800 bit/s.
            recorder.setVideoEncodingBitRate(8 * width * height);
            recorder.setVideoFrameRate(VIDEO_FRAME_RATE);
            recorder.setVideoSize(width, height);
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    stopRecording(what, extra);
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Analytics.logException(e);
            // On failure the recorder is released and mediaRecorder stays null, so stopRecording
            // has nothing to stop.
            recorder.release();
            showError(null, R.string.video_failed);
            activity.setControlsVisible(true);
            return;
        }
        // Stored only after start succeeded; from here the renderer draws into the recorder's
        // surface at the even size.
        mediaRecorder = recorder;
        videoPaused = false;
        activity.videoRecorder.startRecording(recorder.getSurface(), width, height);
        activity.setRecordingUi(true);
    }

    /**
     * Ends the recording: the renderer lets go of the recorder's surface on its thread, then the
     * recorder stops and the video is saved.
     */
    public void stopRecording() {
        final MediaRecorder recorder = mediaRecorder;
        // mediaRecorder is nulled before any work, so a second call returns here at once.
        if (recorder == null) return;
        mediaRecorder = null;
        videoPaused = false;
        final CameraActivity activity = getActivity();
        activity.setRecordingUi(false);
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                boolean stopped = true;
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded.
                    recorder.stop();
                } catch (RuntimeException e) {
                    // Stopped before any frame was written: there is no video.
                    Analytics.logException(e);
                    stopped = false;
                }
                recorder.release();
                saveVideo(stopped);
            }
        };
        final VideoRecorder renderer = activity.videoRecorder;
        // Without a renderer thread, the recorder is stopped and saved directly on the calling
        // thread.
        if (renderer == null || renderer.handler == null) {
            finish.run();
            return;
        }
        // The renderer stops drawing into the recorder's surface on its own thread before the
        // recorder stops; finishing then returns to the UI thread.
        renderer.handler.post(new Runnable() {
            @Override
            public void run() {
                renderer.stopRendering();
                activity.runOnUiThread(finish);
            }
        });
    }

    /** Pauses or resumes the recorder itself, where the system can (API 24). */
    public void pauseRecording(boolean pause) {
        // MediaRecorder.pause and resume exist only from API 24; below that, or with no recording,
        // nothing happens.
        if (mediaRecorder == null || Build.VERSION.SDK_INT < 24) return;
        if (pause) mediaRecorder.pause();
        else mediaRecorder.resume();
    }

    /**
     * Copies the recorded file into the movies folder, off the UI thread, and remembers it as the
     * last capture.
     */
    public void saveVideo(final boolean stopped) {
        final CameraActivity activity = getActivity();
        final File file = videoFile;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    if (stopped) {
                        // Uses a timestamped name with a US locale, so the digits don't depend on
                        // the device locale.
                        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
                        Uri uri = AppUtils.insertMedia(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name,
                                "video/mp4", Environment.DIRECTORY_MOVIES);
                        InputStream in = new FileInputStream(file);
                        OutputStream out = activity.getContentResolver().openOutputStream(uri);
                        try {
                            byte[] buffer = new byte[65536];
                            int n;
                            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                        } finally {
                            in.close();
                            out.close();
                        }
                        CameraGlobals.lastPath = uri.toString();
                        saved = true;
                    }
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                // The cache file is deleted whether or not the copy worked.
                file.delete();
                // showError posts to the main thread, so it can be called from this worker thread.
                showError(null, saved ? R.string.video_saved : R.string.video_failed);
                activity.setControlsVisible(true);
            }
        }, "VideoSaveTask").start();
    }

    public void reset() {
        // Recording state and the source are left untouched.
        videoMode = false;
        videoPaused = false;
        takingPhoto = false;
    }

    public void onLevelCalibrationChanged() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getCameraContext());
        // 0 when the level was never calibrated.
        levelCalibration = prefs.getFloat("preference_calibrate_level_angle", 0.0f);
    }

    public void registerSensors(boolean on) {
        SensorManager manager = (SensorManager) getCameraContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (!on) {
            // Unregistering detaches this listener from every sensor.
            manager.unregisterListener(this);
        } else if (accelerometer != null) {
            // Without an accelerometer nothing is registered, and hasLevelAngle stays false.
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
        // Posting to the main looper lets worker threads such as VideoSaveTask show toasts.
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
        // Error toasts sit at the bottom with no offset; boxer is only passed through.
        showToast(boxer, getCameraContext().getString(resId), 0);
    }

    /**
     * A short label for a picture size, e.g. "4:3, 12.0 MP".
     */
    public static String getResolutionDescription(Resources res, int width, int height, boolean burst) {
        int a = width, b = height;
        // Euclid's algorithm leaves the greatest common divisor in a; 4000x3000 gives 1000, so the
        // label is "4:3, 12.0 MP".
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        // Math.max guards against division by zero when both sides are 0.
        String text = String.format(Locale.US, "%d:%d, %.1f MP", width / Math.max(a, 1),
                height / Math.max(a, 1), width * (double) height / 1e6);
        return burst ? text : text + ", " + res.getString(R.string.no_burst);
    }
}
