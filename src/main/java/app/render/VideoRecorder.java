/*
 * Runs a dedicated GL thread that takes camera frames from a SurfaceTexture and draws them through
 * the current effect shader, with an optional watermark. The result goes to a display surface, to
 * a recorder input surface and to offscreen surfaces for stills and captures. Other threads reach
 * it only through RenderHandler messages and posted runnables, so every GL call happens on this
 * thread with eglCore's context current. run prepares the looper and calls initGl to build
 * surfaces, buffers and textures; each camera frame or MSG_FRAME then goes through
 * onFrameAvailable, which draws with drawFrame and re-arms the recording timer. Quitting the
 * looper lets run release textures, surfaces and the EGL context.
 */
package app.render;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.draralix.android.ColorNightVisionEffect.R;

import app.analytics.core.Analytics;
import app.camera.base.save.PhotoSaveTask;
import app.camera.util.base.settings.CameraSettings;
import app.camera.util.base.settings.VideoSettings;
import app.camera.ui.CameraActivity;
import app.camera.ui.CameraCallback;
import app.camera.ui.CameraResumeTask;
import app.camera.util.AppInfo;
import app.camera.util.AppUtils;
import app.camera.util.CameraGlobals;
import app.camera.util.DefaultSettings;
import app.camera.util.Presenter;
import app.camera.util.base.preview.CameraState;
import app.camera.util.gl.CameraEffect;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * listener must be set before start. Texture index 0 and unit 0 belong to the camera's external
 * texture, and extra textures take numbers from 1 upward.
 */
public class VideoRecorder extends Thread implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * One blocking capture request shared between captureBitmap and MSG_CAPTURE. bitmap is both
     * the source drawn as background and the target of the result, and pixels holds the
     * width*height*4 RGBA bytes read back.
     */
    public class CaptureRequest {
        public Bitmap bitmap;
        public int width;
        public int height;
        public ByteBuffer pixels;
    }

    /**
     * effectRenderer wraps the display Surface and is made current again after every offscreen
     * pass. frameRenderer wraps the recorder's input surface and exists only after startRecording.
     */
    public SurfaceRenderer effectRenderer = null;
    public SurfaceRenderer frameRenderer;

    public SurfaceTexture cameraTexture;

    public interface RecorderListener {}
    public RecorderListener listener;
    public WatermarkRenderer watermark;

    /**
     * Four clip-space corners in top-left, top-right, bottom-left, bottom-right order.
     * QUAD_INDICES 0,1,2 and 1,3,2 split them into two triangles that cover the whole viewport.
     */
    public static final float[] FULL_QUAD_VERTICES = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
    };

    public static final short[] QUAD_INDICES =  { 0, 1, 2, 1, 3, 2 };

    public RenderHandler handler;
    public ShaderProgram mainProgram;
    public FloatBuffer vertexBuffer;
    public FloatBuffer texCoordBuffer;
    public ShortBuffer indexBuffer;
    /**
     * cameraTransform is refilled from the SurfaceTexture after each updateTexImage and sent as
     * camTextureTransform. projectionMatrix is set to identity in the constructor, so while it
     * stays that way the watermark MVP equals its model-view matrix and sprite positions are clip
     * coordinates.
     */
    public float[] cameraTransform = new float[16];
    public float[] projectionMatrix = new float[16];
    public Presenter effectChain;
    public int positionLocation;
    public int texCoordLocation;
    public int recordWidth;
    public int recordHeight;
    public boolean recording = false;
    public boolean capturingStill = false;

    /** Recording pause: the time spent paused so far and when the current pause began, in ms. */
    public long pausedDuration;
    public long pauseStartMillis;
    public boolean paused;
    public boolean resumeRequested;

    public int videoProgram = 0;
    public ByteBuffer videoFrameBuffer;
    public Bitmap videoFrameBitmap;
    /** A MSG_VIDEO_CAPTURE is waiting: new video frames ask for the next one after it has run. */
    public boolean videoCaptureQueued;

    /**
     * Static, so a single lock serializes the effect draws of every instance, including the
     * 480x480 pass in RenderHandler.
     */
    public static final Object GL_LOCK = new Object();

    public CameraActivity activity;
    public int surfaceWidth;
    public int surfaceHeight;

    public int initError = 0;
    public boolean errorReported = false;
    public int errorCount = 0;

    public EglCore eglCore;
    public CameraSettings.FailureCallback videoWriter;
    public CameraSettings.FrameCallback frameSink;
    public long startTimeNanos;
    public long endTimeNanos;
    public Surface surface = null;

    public int maxTextureSize;
    public CaptureRequest pendingCapture;
    /**
     * Written by the GL thread and polled by the thread blocked in captureBitmap; volatile makes
     * the write visible to that poll loop.
     */
    public volatile boolean captureDone;

    /**
     * In mode 0 the state cycles: STILL_DONE, set by stopRendering, makes the next frame reload a
     * 640-bounded preview as background and move to STILL_NONE. The first recorded frame then
     * reloads it at record size and moves to STILL_RECORDING, so each reload happens once per
     * cycle.
     */
    public static final int STILL_NONE = 0;
    public static final int STILL_RECORDING = 1;
    public static final int STILL_DONE = 2;
    public int captureState;

    public int framebufferId;
    public int renderbufferId;
    public int tempTextureId;

    public Bitmap backgroundBitmap;
    public int backgroundTextureNum;
    public boolean backgroundDirty = false;

    /**
     * Paired with FULL_QUAD_VERTICES by index: the top vertices sample v = 1 and the bottom ones v
     * = 0.
     */
    public final float[] texCoords = {
            0.0f, 1.0f,
            1.0f,1.0f,
            0.0f, 0.0f,
            1.0f,0.0f,
    };

    public VideoRecorder(CameraActivity activity, Surface surface, int width, int height) {
        setName("CameraRendererThread");
        Matrix.setIdentityM(projectionMatrix,0);
        GlTrace.renderThread = this;
        GlTrace.errorCount = 0;
        GlTrace.lastError = "";
        this.activity = activity;
        this.surface = surface;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The preference defaults to true when unset, and AppInfo.forceWatermark turns the
        // watermark on regardless of it.
        showWatermark = AppInfo.forceWatermark || preferences.getBoolean(activity.getString(R.string.pref_show_watermark_key), true);

    }

    /**
     * The false initializer runs before the constructor body even though it is written after it,
     * so the value set in the constructor is the one kept.
     */
    public boolean showWatermark = false;


    /**
     * Must be called from a thread other than the renderer, because on the renderer's own thread
     * MSG_CAPTURE could never run while this loop sleeps. Example: a 1000x800 bitmap gets a
     * 3,200,000-byte direct buffer, and the result is written back into that same bitmap.
     */
    public Bitmap captureBitmap(Bitmap sourceBitmap) {
        pendingCapture = new CaptureRequest();
        pendingCapture.bitmap = sourceBitmap;
        pendingCapture.width = sourceBitmap.getWidth();
        pendingCapture.height = sourceBitmap.getHeight();
        pendingCapture.pixels = ByteBuffer.allocateDirect(pendingCapture.width * pendingCapture.height * 4);
        pendingCapture.pixels.order(ByteOrder.LITTLE_ENDIAN);
        // Ask the GL thread to render the bitmap with the effect applied
        captureDone = false;
        handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_CAPTURE));

        // Polls every 100 ms. An interrupt is ignored and the wait goes on, so the method returns
        // only after captureDone is set.
        while (!captureDone) {
            // Blocks the calling thread until the GL thread is done, then returns requested pixels
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }
        }
        // A failed draw or capture recycles the bitmap, and the caller gets null.
        if (pendingCapture.bitmap.isRecycled()) return null;
        pendingCapture.bitmap.copyPixelsFromBuffer(pendingCapture.pixels);
        pendingCapture.pixels.clear();
        return pendingCapture.bitmap;
    }

    @Override
    public synchronized void start() {
        // extraTextures is created here rather than in the constructor, so addExtraTexture and
        // initBuffers work only after start.
        extraTextures = new ArrayList<>();

        if (listener == null) throw new RuntimeException("OnRenderReadyListener is not set! Set listener prior to calling start()");
        super.start();
    }

    /**
     * Precondition: the target surface is current and programId names the program selected with
     * glUseProgram. The overlay uniforms, setUniforms and bindExtraTextures all look up locations
     * in programId. The screen and video flags only change iResolution, camera binding and
     * watermark placement. The method returns false when any step threw.
     */
    public boolean drawFrame(boolean screen, boolean video, int width, int height) {
        GlTrace.trace("draw start");
        GLES20.glViewport(0,0, width, height);
        GLES20.glClearColor(0.1f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlTrace.trace("draw glClear");

        try {
            synchronized (GL_LOCK) {
                effectChain.overlay.applyUniforms(programId);

                setUniforms(screen || video, width, height);
                bindExtraTextures();
                drawQuad();
                drawOverlay(screen, video, width, height);
                GLES20.glDisableVertexAttribArray(positionLocation);
                GLES20.glDisableVertexAttribArray(texCoordLocation);
                return true;
            }
        } catch (Exception e) {
            // Only the first exception is logged in full, and one marker is logged when the count
            // reaches exactly 10. errorCount is not reset in this class, so later failures are
            // only counted.
            if (errorCount == 0) {
                Analytics.logException(e);
            }
            if (++errorCount == 10) {
                Analytics.logException(new IllegalStateException("10 times error"));
            }
            return false;
        }
    }

    public void pause() {
        paused = true;
    }

    /** From the next frame on, draws every frame into the recorder's input surface too. */
    public void startRecording(final Surface input, final int width, final int height) {
        // Posted to the handler so the SurfaceRenderer is created on the GL thread against
        // eglCore. The pause state is reset before recording becomes true, so the first recorded
        // frame is not treated as paused.
        handler.post(new Runnable() {
            @Override
            public void run() {
                frameRenderer = new SurfaceRenderer(eglCore, input, false);
                recordWidth = width;
                recordHeight = height;
                pausedDuration = 0;
                paused = false;
                resumeRequested = false;
                recording = true;
                requestRecordingFrame();
            }
        });
    }

    /**
     * The image screen draws only when asked: while it records and is not paused, the next frame is
     * asked for at the recorder's frame rate.
     */
    public void requestRecordingFrame() {
        // Skipped when a MSG_FRAME is already queued, so repeated calls from onFrameAvailable and
        // togglePause keep at most one pending frame. The delay uses integer division: a
        // VIDEO_FRAME_RATE of 30 would give 33 ms.
        if (activity.mode == 0 && recording && (!paused || resumeRequested)
                && !handler.hasMessages(RenderHandler.MSG_FRAME)) {
            handler.sendEmptyMessageDelayed(RenderHandler.MSG_FRAME, 1000 / CameraState.VIDEO_FRAME_RATE);
        }
    }

    /**
     * Pauses the recording, or resumes it when wasPaused; the paused time is kept out of the total.
     */
    public void togglePause(boolean wasPaused) {
        if (wasPaused) {
            // Example: paused at 10,000 ms and resumed at 12,500 ms adds 2,500 ms. resumeRequested
            // lets requestRecordingFrame schedule a frame while paused is still true.
            // onFrameAvailable clears both flags before its recording pass, so that frame is
            // recorded.
            pausedDuration += System.currentTimeMillis() - pauseStartMillis;
            resumeRequested = true;
            requestRecordingFrame();
        } else {
            // The pause start is stored before paused is set. From the next frame on,
            // onFrameAvailable skips the frameRenderer pass.
            pauseStartMillis = System.currentTimeMillis();
            pause();
        }
    }

    /**
     * Draws the two triangles of the full-viewport quad from the client-side index buffer; the
     * attribute arrays set in setUniforms must already be enabled.
     */
    public void drawQuad() {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, QUAD_INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GlTrace.trace("drawElements");
    }

    public void drawOverlay(boolean screen, boolean video, int width, int height) {
        // The watermark is skipped while CameraGlobals.vrMode is set. The same flag drives the
        // vr_mode uniform in setUniforms.
        if (showWatermark && !CameraGlobals.vrMode) {
            // updatePosition gets width and height in order or swapped, depending on mode, target
            // and device orientation. In mode 0, a screen or video target passes (height, width),
            // while the display passes (width, height) at orientation 0 or 180 and (height, width)
            // otherwise; mode 2 is the reverse. Other modes never swap and vary the first argument
            // instead.
            if (watermark != null) {
                if (activity.mode == 0) {
                    if (screen || video) {
                        watermark.updatePosition(0, height, width, activity.mode);
                    } else {
                        int orientation = activity.rotationController.orientation;
                        if (orientation == 0 || orientation == 180) {
                            watermark.updatePosition(0, width, height, activity.mode);
                        } else {
                            watermark.updatePosition(0, height, width, activity.mode);
                        }
                    }
                } else if (activity.mode == 2) {
                    if (screen || video) {
                        watermark.updatePosition(0,width, height, activity.mode);
                    } else {
                        int orientation = activity.rotationController.orientation;
                        if (orientation == 0 || orientation == 180) {
                            watermark.updatePosition(0, height, width, activity.mode);
                        } else {
                            watermark.updatePosition(0, width, height, activity.mode);
                        }
                    }
                } else {
                    if (screen && (AppInfo.enabled || activity.cameraState.cameraSettings.isFrontFacing())) {
                        watermark.updatePosition(activity.rotationController.orientation, width, height, activity.mode);
                    } else {
                        // When screen is set without AppInfo.enabled or a front-facing camera, the
                        // first argument is fixed at 270 instead of the device orientation.
                        watermark.updatePosition(screen ? 270 : activity.rotationController.orientation, width, height, activity.mode);
                    }
                }

                Sprite sprite = watermark;
                ShaderProgram program = mainProgram;
                // Alpha blending is on only for the watermark and is turned off again at the end,
                // so the effect quad of the next drawFrame is drawn opaque.
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                // Rebuild the model-view matrix only when it is not up to date
                if (!sprite.matrixReady) {
                    float[] modelView = sprite.modelViewMatrix;
                    Matrix.setIdentityM(modelView, 0);
                    Matrix.translateM(modelView, 0, sprite.posX, sprite.posY, 0.0f);
                    if (sprite.angle != 0.0f) {
                        Matrix.rotateM(modelView, 0, sprite.angle, 0.0f, 0.0f, 1.0f);
                    }
                    // Translation, then rotation about z, then scale, so vertices are scaled
                    // first, rotated second and moved last.
                    Matrix.scaleM(modelView, 0, sprite.scaleX, sprite.scaleY, 1.0f);
                    sprite.matrixReady = true;
                }
                Matrix.multiplyMM(sprite.scratchMatrix, 0, projectionMatrix, 0, sprite.modelViewMatrix, 0);
                QuadGeometry quad = sprite.drawable;

                GlTrace.trace("draw texture start");
                // Switching to mainProgram here leaves it current after drawFrame returns, so
                // callers must select the effect program again before the next drawFrame.
                GLES20.glUseProgram(program.programHandle);
                GlTrace.trace("glUseProgram");
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(program.textureTarget, sprite.textureId);
                GLES20.glUniformMatrix4fv(program.mvpMatrixLoc, 1, false, sprite.scratchMatrix, 0);
                GLES20.glUniformMatrix4fv(program.texMatrixLoc, 1, false, GlTrace.IDENTITY_MATRIX, 0);
                GLES20.glEnableVertexAttribArray(program.positionLoc);
                GLES20.glVertexAttribPointer(program.positionLoc, quad.coordsPerVertex, GLES20.GL_FLOAT, false, quad.vertexStride, quad.vertexArray);
                GLES20.glEnableVertexAttribArray(program.textureCoordLoc);
                GLES20.glVertexAttribPointer(program.textureCoordLoc, 2, GLES20.GL_FLOAT, false, quad.texCoordStride, quad.texCoordArray);
                // The 3x3 kernel uniforms, 9 values each, are set only when the program declares
                // them (location >= 0).
                if (program.kernelLoc >= 0) {
                    GLES20.glUniform1fv(program.kernelLoc, 9, program.kernel, 0);
                    GLES20.glUniform2fv(program.texOffsetLoc, 9, program.texOffset, 0);
                    GLES20.glUniform1f(program.colorAdjustLoc, program.colorAdjust);
                }
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, quad.vertexCount);
                GlTrace.trace("glDrawArrays");
                GLES20.glDisableVertexAttribArray(program.positionLoc);
                GLES20.glDisableVertexAttribArray(program.textureCoordLoc);
                // Unbinding the texture and disabling both arrays restores the state that
                // setUniforms and drawQuad expect on the next pass.
                GLES20.glBindTexture(program.textureTarget, 0);
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        }
    }

    public void reportError(Exception err) {
        // Only the first error is reported: surface size, recording and still flags and the mode
        // are attached before the exception, then the activity is closed. Later calls return at
        // once.
        if (errorReported) return;
        errorReported = true;
        Analytics.setInt("surfaceW", surfaceWidth);
        Analytics.setInt("surfaceH", surfaceHeight);

        Analytics.setBool("Record", recording);
        Analytics.setBool("CapStill", capturingStill);
        Analytics.setInt("Photo", activity.mode);

        Analytics.logException(err);
        activity.finish();
    }

    public void initGl() {
        try {
            // If any step here throws, initError is set and the looper is quit, so Looper.loop in
            // run returns at once and cleanup shows the camera error. The mode 2 setup below still
            // runs in that case.
            eglCore = new EglCore(null, 3);
            effectRenderer = new SurfaceRenderer(eglCore, surface, false);
            effectRenderer.makeCurrent();

            int buffer[] = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer, 0);
            maxTextureSize = buffer[0];

            initBuffers();
        } catch (Exception e) {
            initError = 1;
            Analytics.logException(e);
            quitLooper();
        }
        if (activity.mode == 2) {
            try {
                // 480*480*4 = 921,600 bytes of RGBA for the per-frame capture. If this or the
                // shader build fails, videoFrameBuffer stays null and MSG_VIDEO_CAPTURE does
                // nothing.
                videoFrameBuffer = ByteBuffer.allocateDirect(480 * 480 * 4);
                videoFrameBuffer.order(ByteOrder.LITTLE_ENDIAN);
                videoFrameBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
                videoProgram = GlTrace.createProgram(AppUtils.readAssetText(activity, "simple.vert.glsl"), AppUtils.readAssetText(activity, "simple.frag.glsl"), "Video simple");
            } catch (Exception e) {
                videoFrameBuffer = null;
                e.printStackTrace();
            }
        }
    }

    public void quitLooper() {
        // Must run on the render thread, since Looper.myLooper() returns the calling thread's
        // looper. Quitting it makes Looper.loop in run return and start the cleanup.
        stopRendering();
        Looper.myLooper().quit();
    }

    public void stopRendering() {
        // Uses the same monitor as the capture blocks in RenderHandler, so the recorder surface is
        // not released while one of them holds it. STILL_DONE makes the next mode-0 frame reload
        // the preview background.
        synchronized (this) {
            recording = false;
            if (frameRenderer != null) {
                frameRenderer.release();
            }
            captureState = STILL_DONE;
        }
    }

    /**
     * Follows the numbering from addExtraTexture: num n uses unit GL_TEXTURE n and name
     * textureIds[n]. Example: a background loaded at 1x1 and then given a 640x480 bitmap takes the
     * reallocating branch below, and its record becomes 640x480; a later 640x480 bitmap is written
     * in place.
     */
    public void uploadBitmap(int num, Bitmap bmp, boolean recycle) {
        // Activate texture unit based on num
        GLES20.glActiveTexture(textureUnits[num - 1]);

        // Bind the texture to the active texture unit
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[num]);

        // Look up the texture record for this number
        Texture tex = extraTextures.get(num - 1);

        // If the bitmap has different dimensions than the allocated storage,
        // use texImage2D as this will allocate new native storage.

        if ((tex.bitmapWidth != bmp.getWidth() ||
                tex.bitmapHeight != bmp.getHeight())) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

            // Generate texture map
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

            GlTrace.trace("GLUtils.texImage2D");

            // Remember the dimensions of the newly allocated storage
            tex.bitmapWidth = bmp.getWidth();
            tex.bitmapHeight = bmp.getHeight();
        } else {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp);

            GlTrace.trace("Tex Sub Image");
        }

        // Recycle the bitmap if requested
        if (recycle) bmp.recycle();
    }

    /**
     * Unlike uploadBitmap, it always writes in place and does not update the stored size, so dest
     * must fit within the texture's current width and height.
     */
    public void updateTexture(int num, Bitmap dest, boolean recycle) {
        GLES20.glActiveTexture(textureUnits[num - 1]);
        // Bind the texture to the active texture unit
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[num]);

        // Just copy pixels from the new bitmap into the existing gl texture.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, dest);

        GlTrace.trace("Tex Sub Image");

        // Recycle the bitmap if requested
        if (recycle) {
            dest.recycle();
        }

    }

    public void releaseResources() {
        try {
            // The size() + 1 names cover the camera texture at index 0 and every extra. The
            // SurfaceTexture is detached from this listener before it is released.
            GLES20.glDeleteTextures(extraTextures.size() + 1, textureIds, 0);
            effectChain.refreshPalettes();

            if (cameraTexture != null) {
                cameraTexture.setOnFrameAvailableListener(null);
                cameraTexture.release();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public final void initBuffers() {
        ShortBuffer indices;
        // Direct, native-order buffers, because GL reads client-side arrays from native memory: 6
        // indices take 12 bytes and 8 vertex floats take 32 bytes. Each position is reset to 0
        // after put so GL reads from the start.
        ByteBuffer iBos = ByteBuffer.allocateDirect(QUAD_INDICES.length * 2);
        iBos.order(ByteOrder.nativeOrder());
        indices = iBos.asShortBuffer();
        indices.put(QUAD_INDICES);
        indexBuffer = indices;
        indexBuffer.position(0);

        FloatBuffer verticies;
        ByteBuffer vr = ByteBuffer.allocateDirect(FULL_QUAD_VERTICES.length * 4);
        vr.order(ByteOrder.nativeOrder());
        verticies = vr.asFloatBuffer();
        verticies.put(FULL_QUAD_VERTICES);
        vertexBuffer = verticies;
        vertexBuffer.position(0);

        // Initialize byte buffer for texture coordinates
        ByteBuffer tb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tb.order(ByteOrder.nativeOrder());

        // These are the initial values, as specified by the variable texCoords
        texCoordBuffer = tb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);

        {// New textures
            // In mode 1 a 1x1 placeholder becomes the background; in other modes there is a
            // background only if backgroundBitmap was set before initGl. If no extra was added
            // earlier, it becomes texture number 1, bound to the "background" sampler.
            if (activity.mode == 1)
                backgroundBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            if (backgroundBitmap != null) {
                try {
                    backgroundTextureNum = addExtraTexture(backgroundBitmap, "background", false, false);
                } catch (Exception e) {
                    Analytics.logException(e);
                }
            }
            ((DefaultSettings) effectChain).overlay.prepare();
        }

        // Create texture names
        GLES20.glGenTextures(extraTextures.size() + 1, textureIds, 0);

        GlTrace.trace("Texture generate");
        // For each source bitmap, set up required attributes and attach to
        // allocated texture name.
        for (int i = 0; i < extraTextures.size(); i++) {
            Texture tex = extraTextures.get(i);

            // Activate the texture unit for this texture
            GLES20.glActiveTexture(tex.id);

            // Bind the texture name to the 2d texture target
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[tex.num]);

            // Set up filter and wrap modes for this texture object
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

            if (tex.wrapRepeat) {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
            } else {
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }

            // Load the bitmap into the bound texture.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tex.bitmap, 0);

            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

            GlTrace.trace("declare image bind");
            if (tex.recycleBitmap) {
                tex.bitmap.recycle();
            }
        }

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the SurfaceTexture for preview use
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);

        GlTrace.trace("Texture bind");

        // The SurfaceTexture wraps textureIds[0] and reports new camera frames to onFrameAvailable
        // with a non-null argument.
        cameraTexture = new SurfaceTexture(textureIds[0]);
        cameraTexture.setOnFrameAvailableListener(this);

        // Initialize the overlay alone when there is no effect list, else every effect
        Presenter chain = effectChain;
        CameraEffect overlay;
        // With no palettes only the overlay is initialized; otherwise each palette is, and any
        // palette left without a program is logged by name.
        if (chain.palettes.size() == 0 && (overlay = chain.overlay) != null) {
            overlay.init();
        } else {
            for (CameraEffect effect : chain.palettes) {
                effect.init();
                if (effect.program == null) {
                    Analytics.logException(new Exception("Failed to init shader" + effect.name));
                }
            }
        }

        // mainProgram is a plain 2D-texture program used by drawOverlay for the watermark.
        mainProgram = new ShaderProgram(ShaderProgram.ProgramType.TEXTURE_2D);
        watermark = new WatermarkRenderer(this, new QuadGeometry(QuadGeometry.Shape.FULL_RECTANGLE), activity, R.drawable.ic_watermark);
        watermark.relativeSize = 0.007f;

        // Once GL setup has finished, the listener's activity receives the camera SurfaceTexture
        // and CameraResumeTask runs on the UI thread. If initBuffers threw, these lines are not
        // reached.
        if (listener != null) {
            CameraCallback callback = (CameraCallback) listener;
            CameraActivity cameraActivity = callback.activity;
            cameraActivity.cameraState.preview.setTextureForCamera(cameraActivity.videoRecorder.cameraTexture);
            callback.activity.runOnUiThread(new CameraResumeTask(callback));
        }
    }

    public ArrayList<Texture> extraTextures;

    /**
     * Array that stores the allocated texture names
     */
    public int[] textureIds = new int[16];

    /**
     * Array that stores the set of texture unit constants that will be used
     * to pass to GLES20.glActiveTexture.
     */
    public final int[] textureUnits = new int[] {
            GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE3,
            GLES20.GL_TEXTURE4, GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6,
            GLES20.GL_TEXTURE7, GLES20.GL_TEXTURE8, GLES20.GL_TEXTURE9,
            GLES20.GL_TEXTURE10, GLES20.GL_TEXTURE11, GLES20.GL_TEXTURE12,
            GLES20.GL_TEXTURE13, GLES20.GL_TEXTURE14, GLES20.GL_TEXTURE15,
            GLES20.GL_TEXTURE16
    };

    /**
     * A new texture's num is size + 1 and its unit is textureUnits[size], which is GL_TEXTURE num;
     * the third extra is number 3 on GL_TEXTURE3. Adding a 16th extra throws, leaving numbers 1 to
     * 15 beside the camera's index 0.
     */
    public final int addExtraTexture(Bitmap bmp, String uniformName, boolean recycleBitmap, boolean wrapRepeat) {
        int textureUnit = textureUnits[extraTextures.size()];
        if (extraTextures.size() + 1 >= 16) {
            throw new IllegalStateException("Too many textures! Please don't use so many :(");
        }
        Texture textureObject = new Texture(extraTextures.size() + 1, textureUnit, uniformName, bmp, wrapRepeat, recycleBitmap);
        int textureNum = textureObject.num;
        // Texture does not override equals, so contains compares identity and the new object is
        // added.
        if (!extraTextures.contains(textureObject)) {
            extraTextures.add(textureObject);
        }
        return textureNum;
    }

    /**
     * Record for one extra texture: num is its name index and sampler unit number, id the matching
     * GL_TEXTURE constant, and bitmapWidth/bitmapHeight the size of the storage last allocated.
     */
    public class Texture {
        public int num,
                id;
        public String uniformName;
        public Bitmap bitmap;

        public boolean wrapRepeat;
        public boolean recycleBitmap;

        public int bitmapWidth;
        public int bitmapHeight;

        public Texture(int num, int id, String uniformName, Bitmap bmp, boolean wrapRepeat, boolean recycleBmp) {
            this.num = num;
            this.id = id;
            this.uniformName = uniformName;
            this.bitmap = bmp;
            this.wrapRepeat = wrapRepeat;
            this.recycleBitmap = recycleBmp;
            this.bitmapWidth = bmp.getWidth();
            this.bitmapHeight = bmp.getHeight();
        }

        @Override
        public String toString() {
            return "[Texture] num: " + num + " id: " + id + ", uniformName: " + uniformName;
        }
    }

    public void bindExtraTextures() {
        // Each time the flag is set, the edited bitmap is written once into the background texture
        // in place, so it must fit that texture's current size.
        if (backgroundDirty) {
            updateTexture(activity.videoRecorder.backgroundTextureNum, CameraGlobals.editedBitmap, false);
            backgroundDirty = false;
        }
        // Uniform locations are looked up by name against programId on every draw, so whichever
        // effect program is current gets its samplers; the sampler value num matches unit
        // GL_TEXTURE num.
        for (int i = 0; i < extraTextures.size(); i++) {
            Texture tex = extraTextures.get(i);

            // Retrieve the uniform location by name for use in binding
            int texLoc = GLES20.glGetUniformLocation(programId, tex.uniformName);

            // Activate the texture unit for this texture
            GLES20.glActiveTexture(tex.id);

            // Bind the texture name to the 2d texture target
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[tex.num]);

            // Connect the shader program reference to the active texture unit
            GLES20.glUniform1i(texLoc, tex.num);

            GlTrace.trace("setExtraTextures " + tex.id + " i:" + i);
        }
    }

    public void setUniforms(boolean screen, int width, int height) {
        {//Uniforms
            GlTrace.trace("setUniformsAndAttribs start");

            // If programId lacks one of these uniforms its location is -1, and GL ignores
            // glUniform calls at -1.
            int tmpLoc = GLES20.glGetUniformLocation(programId, "camTextureTransform");
            GLES20.glUniformMatrix4fv(tmpLoc, 1, false, cameraTransform, 0);

            tmpLoc = GLES20.glGetUniformLocation(programId, "vr_mode");
            GLES20.glUniform1i(tmpLoc, CameraGlobals.vrMode ? 1 : 0);

            // Example: in mode 2 with screen set and rotation 90, a 1080x1920 target gets (1920,
            // 1080, 1). Without screen the swap also depends on device orientation: at orientation
            // 0 with rotation 0 the values are swapped as well.
            tmpLoc = GLES20.glGetUniformLocation(programId, "iResolution");
            if (activity.mode == 0 && !screen && !capturingStill) {
                int orientation = activity.rotationController.orientation;
                if (orientation == 0 || orientation == 180) {
                    GLES20.glUniform3f(tmpLoc, width, height, 1.0f);
                } else {
                    GLES20.glUniform3f(tmpLoc, width, height, 1.0f);
                }
            } else if (activity.mode == 2) {
                int recOrientation = ((VideoSettings) activity.cameraState.cameraSettings).rotation;
                if (screen || capturingStill) {
                    if (recOrientation == 0 || recOrientation == 180) {
                        GLES20.glUniform3f(tmpLoc, width, height, 1.0f);
                    } else {
                        GLES20.glUniform3f(tmpLoc, height, width, 1.0f);
                    }
                } else {
                    int orientation = activity.rotationController.orientation;
                    if (orientation == 0 || orientation == 180) {
                        if (recOrientation == 0 || recOrientation == 180) {
                            GLES20.glUniform3f(tmpLoc, height, width, 1.0f);
                        } else {
                            GLES20.glUniform3f(tmpLoc, width, height, 1.0f);
                        }
                    } else if (recOrientation == 0 || recOrientation == 180) {
                            GLES20.glUniform3f(tmpLoc, width, height, 1.0f);
                    } else {
                        GLES20.glUniform3f(tmpLoc, height, width,1.0f);
                    }
                }
            } else {
                GLES20.glUniform3f(tmpLoc, width, height, 1.0f);
            }

            // Get reference to the texCoord shader variable
            texCoordLocation = GLES20.glGetAttribLocation(programId, "camTexCoordinate");
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            // Set up the incoming texCoord attribs with serialized texCoord float buffer
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 2* 4, texCoordBuffer);

            // Get reference to the position shader variable
            positionLocation = GLES20.glGetAttribLocation(programId, "position");
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer);

            // drawFrame passes screen || video, so this binding runs only on the display pass and
            // in the 480x480 capture, which passes false.
            if (activity.mode == 1 || activity.mode == 2) {
                if (!screen) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    // Bind the SurfaceTexture for preview use
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);

                    // Connect SurfaceTexture reference to direct process shader input
                    GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "camTexture"), 0);
                }
            }
        }
    }

    /**
     * Runs on the render thread's looper and holds the renderer weakly, so messages that arrive
     * after it is collected are dropped.
     */
    public static class RenderHandler extends Handler {
        static final int MSG_QUIT = 0;
        static final int MSG_FRAME = 1;
        static final int MSG_CAPTURE = 2;
        static final int MSG_VIDEO_CAPTURE = 3;

        public WeakReference<VideoRecorder> renderer;

        public RenderHandler(VideoRecorder renderer) {
            this.renderer = new WeakReference<>(renderer);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoRecorder render = renderer.get();
            if (render == null) return;

            switch (msg.what) {
                case MSG_CAPTURE:
                    // A request without a pixel buffer is marked done without drawing.
                    if (render.pendingCapture.pixels == null) {
                        render.captureDone = true;
                        break;
                    }
                    final int captWidth = render.pendingCapture.width;
                    final int captHeight = render.pendingCapture.height;
                    boolean success = true;
                    OffscreenSurface captureSurface = null;
                    try {
                        // The offscreen surface matches the bitmap size. Under the renderer's
                        // monitor it becomes current, the overlay program is selected and stored
                        // in programId, and the bitmap is loaded as the background before
                        // drawFrame draws with the screen flag.
                        captureSurface = new OffscreenSurface(render.eglCore, captWidth, captHeight);
                        synchronized (render) {
                            captureSurface.makeCurrent();
                            GLES20.glUseProgram(render.programId = render.effectChain.overlay.program.handle);
                            render.uploadBitmap(render.backgroundTextureNum, render.pendingCapture.bitmap, false);
                            success = render.drawFrame(true, false, captWidth, captHeight);
                            captureSurface.swapBuffers();
                        }
                        GlTrace.trace("Apply effect");

                        if (success) {
                            // Pixels are read from the offscreen surface while it is still
                            // current. When drawFrame returns false the bitmap is recycled, and
                            // captureBitmap treats that as failure.
                            GLES20.glReadPixels(0, 0, captWidth, captHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, render.pendingCapture.pixels);
                            GlTrace.trace("glReadPixels");
                        } else {
                            render.pendingCapture.bitmap.recycle();
                        }
                    } catch (Exception e) {
                        render.pendingCapture.bitmap.recycle();
                    } finally {
                        // This is set in finally so the caller waiting in captureBitmap is always
                        // released, even when creating the surface or drawing throws. The surface
                        // is then released and the display surface made current again for the
                        // next preview frame.
                        render.captureDone = true;
                        if (captureSurface != null) captureSurface.release();
                        render.effectRenderer.makeCurrent();
                    }
                    break;
                case MSG_VIDEO_CAPTURE:
                // Cleared first so the next camera frame can queue another capture even if this
                // one fails.
                render.videoCaptureQueued = false;
                if (render.videoFrameBuffer != null) {
                    synchronized (render) {
                        OffscreenSurface offScreenSurface = null;
                        try {
                            // Each request creates its own 480x480 surface and releases it below.
                            offScreenSurface = new OffscreenSurface(render.eglCore, 480, 480);
                            GlTrace.trace("new OffscreenSurface");

                            GLES20.glUseProgram(render.programId = render.videoProgram);
                            GlTrace.trace("videoFrameCaptProgram");

                            offScreenSurface.makeCurrent();
                            // updateTexImage consumes the newest camera frame and the transform
                            // matrix follows it. If this fails, nothing is drawn for the request
                            // and the handler below logs it.
                            render.cameraTexture.updateTexImage();
                            render.cameraTexture.getTransformMatrix(render.cameraTransform);

                            GlTrace.trace("draw start");
                            GLES20.glViewport(0,0,480, 480);
                            GLES20.glClearColor(0.1f, 0.0f, 0.0f, 0.0f);
                            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                            GlTrace.trace("draw glClear");

                            try {
                                synchronized (GL_LOCK) {
                                    // No extra textures or watermark are bound or drawn in this
                                    // pass; setUniforms with screen false binds the camera texture
                                    // as camTexture.
                                    render.setUniforms(false, 480, 480);
                                    render.drawQuad();
                                    GLES20.glDisableVertexAttribArray(render.positionLocation);
                                    GLES20.glDisableVertexAttribArray(render.texCoordLocation);
                                }
                            } catch (Exception e) {
                            }
                            offScreenSurface.swapBuffers();

                            try {
                                // rewind resets the position so each read fills the buffer from
                                // the start; 480*480*4 bytes fill videoFrameBuffer exactly. An
                                // OutOfMemoryError skips delivery of this frame.
                                render.videoFrameBuffer.rewind();
                                GLES20.glReadPixels(0, 0, 480, 480, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, render.videoFrameBuffer);
                                GlTrace.trace("glReadPixels");
                                render.videoFrameBitmap.copyPixelsFromBuffer(render.videoFrameBuffer);
                                render.videoFrameBitmap.getPixel(0,0);
                                render.activity.uiController.onVideoFrame(render.videoFrameBitmap);
                            } catch (OutOfMemoryError oom) {
                            }
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                        if (offScreenSurface != null) offScreenSurface.release();
                        // The display surface is made current again whether or not the capture
                        // succeeded, so the next frame draws to the screen.
                        render.effectRenderer.makeCurrent();
                    }
                }

                    break;
                case MSG_FRAME:
                    try {
                        // A null argument marks a timer frame, which does not queue a video
                        // capture. Any exception here ends the activity through reportError.
                        render.onFrameAvailable(null);
                    } catch (Exception e) {
                        render.reportError(e);
                    }
                    break;
                case MSG_QUIT:
                    render.quitLooper();
                    break;
                default:
                    throw new RuntimeException("unknown message " + msg.what);
            }
        }
    }

    /**
     * Asks for one immediate frame. If the handler does not exist yet because run has not started,
     * or sending fails, the error is logged and the activity finishes.
     */
    public void requestFrameUpdate() {
        try {
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_FRAME));
        } catch (Exception e) {
            Analytics.logException(e);
            activity.finish();
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A new video frame asks for a 480x480 capture of it, which feeds the histogram.
        if (activity.mode == 2 && surfaceTexture != null && !videoCaptureQueued) {
            videoCaptureQueued = true;
            handler.sendEmptyMessage(RenderHandler.MSG_VIDEO_CAPTURE);
        }
        // The overlay program is selected and stored in programId before any draw, since drawFrame
        // looks up uniforms in programId.
        GLES20.glUseProgram(programId = effectChain.overlay.getProgramHandle());
        boolean wasCapturing = false;

        if (activity.mode == 0 && captureState == STILL_DONE) {
            captureState = STILL_NONE;
            // The copy is scaled to fit within 640x640 keeping its ratio, filtered, then uploaded,
            // and uploadBitmap recycles it.
            Bitmap bmp = CameraGlobals.previewBitmap.copy(CameraGlobals.previewBitmap.getConfig(), true);
            bmp = AppUtils.scaleBitmapKeepRatio(bmp, 640, 640);
            activity.uiController.applyFilters(bmp, false);
            uploadBitmap(backgroundTextureNum, bmp, true);
        }
        try {
            // If the frame cannot be taken, the method returns before the display swap and before
            // requestRecordingFrame, so this call queues no further MSG_FRAME.
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(cameraTransform);
        } catch (Exception ex) {
            Analytics.logException(ex);
            return;
        }

        drawFrame(false, false, surfaceWidth, surfaceHeight);

        // The pause is cleared after the screen draw but before the recording pass, so the first
        // frame after a resume is also the first one recorded.
        if (resumeRequested) {
            paused = false;
            resumeRequested = false;
        }
        if (recording && !paused) {
            // Render the frame again into the recording surface
            try {
                // swapBuffers on frameRenderer hands the frame to the recorder's input surface. On
                // failure rendering stops here and the recording is stopped on the UI thread.
                frameRenderer.makeCurrent();
                if (activity.mode == 0 && captureState == STILL_NONE) {
                    captureState = STILL_RECORDING;
                    Bitmap bmp = CameraGlobals.previewBitmap.copy(CameraGlobals.previewBitmap.getConfig(), true);
                    bmp = AppUtils.scaleBitmapKeepRatio(bmp, recordWidth, recordHeight);
                    activity.uiController.applyFilters(bmp, false);
                    uploadBitmap(backgroundTextureNum, bmp, true);
                }
                // Reselects the effect program because drawOverlay left mainProgram current after
                // the screen pass.
                GLES20.glUseProgram(programId = effectChain.overlay.getProgramHandle());
                drawFrame(false, true, recordWidth, recordHeight);
                frameRenderer.swapBuffers();
            } catch (Exception e) {
                Analytics.logException(e);
                stopRendering();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.cameraState.stopRecording(1, 4445);
                    }
                });
            }
        }

        if (capturingStill) {
            // Cleared first so one request yields one still even if this pass fails. Mode 0 uses
            // the preview bitmap's size; mode 2 swaps the surface size when the sensor orientation
            // is neither 0 nor 180, so a 1080x1920 surface gives a 1920x1080 still.
            capturingStill = false;
            int stillWidth = surfaceWidth;
            int stillHeight = surfaceHeight;
            if (activity.mode == 0) {
                stillWidth = CameraGlobals.previewBitmap.getWidth();
                stillHeight = CameraGlobals.previewBitmap.getHeight();
            } else if (activity.mode == 2) {
                int cameraOrientation = activity.cameraState.sensorOrientation;
                if (cameraOrientation == 0 || cameraOrientation == 180) {
                    stillWidth = surfaceWidth;
                    stillHeight = surfaceHeight;
                } else {
                    stillWidth = surfaceHeight;
                    stillHeight = surfaceWidth;
                }
            }
            OffscreenSurface offScreenSurface = null;
            try {
                offScreenSurface = new OffscreenSurface(eglCore, stillWidth, stillHeight);
                GlTrace.trace("new OffscreenSurface");
                offScreenSurface.makeCurrent();

                GLES20.glUseProgram(programId = effectChain.overlay.getProgramHandle());

                // In mode 0 the full filtered preview becomes the background for this still and is
                // recycled after upload; the edited bitmap is restored further below.
                if (activity.mode == 0) {
                    Bitmap bmp = CameraGlobals.previewBitmap;
                    bmp = activity.uiController.applyFilters(bmp, true);
                    uploadBitmap(backgroundTextureNum, bmp, false);
                    bmp.recycle();
                }

                // A StillRenderThread draws with both flags false, like the display pass. Other
                // instances use the screen flag, which changes watermark placement and skips
                // rebinding the camera texture.
                if (!(this instanceof StillRenderThread)) {
                    drawFrame(true, false, stillWidth, stillHeight);
                } else {
                    drawFrame(false, false, stillWidth, stillHeight);
                }
                offScreenSurface.swapBuffers();
                int bytesPerPixel = 4;

                try {
                    // Example: a 1920x1080 still needs 8,294,400 bytes twice, once in this buffer
                    // and once in the array handed to frameSink. An OutOfMemoryError is reported
                    // through videoWriter.
                    ByteBuffer bb = ByteBuffer.allocateDirect(stillWidth * stillHeight * bytesPerPixel);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    GLES20.glReadPixels(0, 0, stillWidth, stillHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
                    GlTrace.trace("glReadPixels");
                    offScreenSurface.release();
                    byte[] still = new byte[stillWidth * stillHeight * bytesPerPixel];
                    bb.rewind();
                    bb.get(still);
                    ((PhotoSaveTask.PixelCallback) frameSink).onFrame(still);
                    ((PhotoSaveTask.PixelCallback) frameSink).onComplete();
                } catch (OutOfMemoryError oom) {
                    videoWriter.onFailure();
                }
            } catch (Exception e) {
                Analytics.setBool("IsRecording", recording);
                Analytics.setBool("wasCapturing", true);
                Analytics.logException(e);
                videoWriter.onFailure();
            }
            // A failed pass releases the surface here; a second release does nothing.
            if (offScreenSurface != null) offScreenSurface.release();

            if (activity.mode == 0) {
                // Puts the edited bitmap back as background after the still pass replaced it.
                uploadBitmap(backgroundTextureNum, CameraGlobals.editedBitmap, false);
            }
            wasCapturing = true;
        }

        try {
            effectRenderer.makeCurrent();
            // A failed display swap ends the render thread by quitting the looper.
            // requestRecordingFrame then keeps the mode-0 frame timer going while recording.
            if (!effectRenderer.swapBuffers()) quitLooper();
            requestRecordingFrame();
        } catch (Exception e) {
            Analytics.setBool("IsRecording", recording);
            Analytics.setBool("wasCapturing", wasCapturing);
            Analytics.logException(e);
            quitLooper();
        }
    }

    /**
     * The program whose uniforms drawFrame, setUniforms and bindExtraTextures query. Each draw
     * path assigns it in the same expression as glUseProgram; it stays -1 until the first.
     */
    public int programId = -1;

    @Override
    public void run() {
        // The looper is prepared before the handler is created, because Handler() binds to the
        // current thread's looper. Looper.loop blocks until quitLooper.
        Looper.prepare();
        handler = new RenderHandler(this);
        initGl();
        Looper.loop();

        // Cleanup after the loop runs in this order: textures and SurfaceTexture, the display
        // surface, then the EGL context. The other GL objects are deleted only when their ids are
        // positive and set to -1 afterward.
        releaseResources();

        if (effectRenderer != null) {
            effectRenderer.release();
        }
        if (eglCore != null) {
            eglCore.release();
        }
        int buffers[] = new int[1];
        if (tempTextureId > 0) {
            buffers[0] = tempTextureId;
            GLES20.glDeleteTextures(1, buffers, 0);
            tempTextureId = -1;
        }
        if (framebufferId > 0) {
            buffers[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, buffers, 0);
            framebufferId = -1;
        }
        if (renderbufferId > 0) {
            buffers[0] = renderbufferId;
            GLES20.glDeleteRenderbuffers(1, buffers, 0);
            renderbufferId = -1;
        }

        CameraCallback callback = (CameraCallback) listener;
        // A failed initGl is reported to the user here, after cleanup, through the listener's
        // activity.
        if (initError != 0) {
            callback.activity.cameraState.showError(null, R.string.camera_error);
            callback.activity.finish();
        }
    }
}
