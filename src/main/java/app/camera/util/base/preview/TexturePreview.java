/*
 * A TextureView that serves as the screen's PreviewView. It stores the renderer's input texture in
 * the shared CameraState and measures itself to the state's aspect ratio. It also reports its own
 * surface's availability, size changes and destruction to the host CameraBaseActivity, with null
 * and 0x0 on destruction.
 */
package app.camera.util.base.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import app.camera.util.base.CameraBaseActivity;

/**
 * The preview: a TextureView whose surface the renderer draws into, laid out at the source's
 * aspect ratio when one is set.
 */
public class TexturePreview extends TextureView implements PreviewView, TextureView.SurfaceTextureListener {
    public final CameraState state;

    public TexturePreview(Context context, CameraState state) {
        super(context);
        this.state = state;
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setTextureForCamera(SurfaceTexture texture) {
        // Called on the render thread, so the field it writes is volatile.
        state.inputTexture = texture;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        double ratio = state.aspectRatio;
        if (ratio > 0 && w > 0 && h > 0) {
            // With 1080x1920 available and ratio 0.75, 1080 is not above 1440, so the height
            // shrinks to 1440.
            if (w > h * ratio) w = (int) (h * ratio);
            else h = (int) (w / ratio);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ((CameraBaseActivity) getContext()).onPreviewSurfaceReady(surface, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        ((CameraBaseActivity) getContext()).onPreviewSurfaceReady(surface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        ((CameraBaseActivity) getContext()).onPreviewSurfaceReady(null, 0, 0);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
