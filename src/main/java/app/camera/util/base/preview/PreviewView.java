package app.camera.util.base.preview;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.View;

/**
 * The view the renderer draws the effect into.
 */
public interface PreviewView {
    View getView();

    void setTransform(Matrix transform);

    /** Called on the render thread with the renderer's input texture, which the source feeds. */
    void setTextureForCamera(SurfaceTexture texture);
}
