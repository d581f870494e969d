/*
 * Wraps one pbuffer surface made by the given EglCore at construction. makeCurrent and swapBuffers
 * pass it to that core, and release destroys it once, leaving EGL_NO_SURFACE so later calls skip
 * it.
 */
package app.render;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL pbuffer of a given size, drawn into for stills and read back with glReadPixels.
 */
public class OffscreenSurface {
    public EglCore eglCore;
    public EGLSurface eglSurface;
    public int width;
    public int height;

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
        // Throws when EGL can't make the pbuffer, so a constructed object holds a surface.
        eglSurface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        // The core's single context becomes current on this pbuffer for drawing and reading.
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void release() {
        if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
        }
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
