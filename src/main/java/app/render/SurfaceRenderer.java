/*
 * Wraps one EGL window surface made on the given Surface by a shared EglCore, and routes
 * makeCurrent and swapBuffers through that core. release frees the EGL surface and, only when
 * releaseSurface was true, the Android Surface too. Afterwards the fields hold EGL_NO_SURFACE and
 * null, so a second release does nothing.
 */
package app.render;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on a Surface: the preview, or the recorder's input.
 */
public class SurfaceRenderer {
    public EglCore eglCore;
    public EGLSurface eglSurface;
    public Surface surface;
    public boolean releaseSurface;

    public SurfaceRenderer(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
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
        if (surface != null && releaseSurface) {
            surface.release();
        }
        surface = null;
    }
}
