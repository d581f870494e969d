/*
 * Sets up EGL for the render thread. The constructor initializes the default display, tries a GLES
 * 3 context when asked and falls back to GLES 2, keeping the chosen config for every surface.
 * Window and pbuffer surfaces are made from that config, made current with the one context,
 * swapped or destroyed here. release tears down the context and display and resets the fields.
 */
package app.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * The EGL display and context of the render thread, and the surfaces drawn through it.
 */
public class EglCore {
    /** The surfaces can feed a video encoder. */
    public static final int FLAG_RECORDABLE = 1;
    /** Ask for GLES 3 first, then fall back to GLES 2. */
    public static final int FLAG_TRY_GLES3 = 2;

    /**
     * The Android extension attribute asking for a config an encoder surface can take; EGL14 has
     * no constant for it.
     */
    public static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    public EGLContext context = EGL14.EGL_NO_CONTEXT;
    public EGLConfig config;
    /**
     * Stays 0 until createContext succeeds, then holds 3 or 2.
     */
    public int glVersion;

    public EglCore(EGLContext sharedContext, int flags) {
        // A null shared context becomes EGL_NO_CONTEXT, so the new context shares with none.
        if (sharedContext == null) sharedContext = EGL14.EGL_NO_CONTEXT;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) throw new RuntimeException("unable to get EGL14 display");
        int[] version = new int[2];
        // The major version goes to index 0 and the minor to index 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            // With display null, release skips the display calls for a display never initialized.
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        if ((flags & FLAG_TRY_GLES3) != 0) {
            createContext(sharedContext, flags, 3);
        }
        // createContext leaves context untouched on any failure, so this catches both a failed and
        // an unrequested GLES 3 attempt.
        if (context == EGL14.EGL_NO_CONTEXT) {
            createContext(sharedContext, flags, 2);
        }
        if (context == EGL14.EGL_NO_CONTEXT) throw new RuntimeException("unable to create an EGL context");
    }

    public void createContext(EGLContext sharedContext, int flags, int version) {
        int renderableType = version >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
        // The EGL_NONE, 0 pair before the closing EGL_NONE is a slot for the recordable attribute;
        // unused, the list ends at that first EGL_NONE.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        // The list has 13 entries, so indexes 10 and 11 become EGL_RECORDABLE_ANDROID, 1, and the
        // closing EGL_NONE stays at 12.
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
            attribList[attribList.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
            // A failed choice leaves the fields as they were, so the caller can try a lower
            // version.
            return;
        }
        int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE };
        EGLContext ctx = EGL14.eglCreateContext(display, configs[0], sharedContext, contextAttribs, 0);
        // Both the EGL error and the returned handle are checked; only a good context sets config,
        // context and glVersion together.
        if (EGL14.eglGetError() == EGL14.EGL_SUCCESS && ctx != null && ctx != EGL14.EGL_NO_CONTEXT) {
            config = configs[0];
            context = ctx;
            glVersion = version;
        }
    }

    /**
     * Uses the config chosen with the context, so it needs a constructor that succeeded.
     */
    public EGLSurface createWindowSurface(Surface surface) {
        int[] surfaceAttribs = { EGL14.EGL_NONE };
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) throw new RuntimeException("surface was null");
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        int[] surfaceAttribs = { EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE };
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        if (eglSurface == null) throw new RuntimeException("surface was null");
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        // The same surface is used for drawing and reading.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(display, eglSurface);
    }

    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY && display != null) {
            // Unbinds the context from this thread before destroying it, then releases the
            // thread's EGL state and the display.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        // The fields are reset on both paths, so a second release finds EGL_NO_DISPLAY and does
        // nothing.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }

    public void checkEglError(String msg) {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            // Integer.toHexString gives lowercase hex with no padding.
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
