package app.camera.util.base.settings;

import app.camera.util.gl.CameraEffect;

/**
 * The opened source of the camera screen: the device camera, the loaded image or the video,
 * with the size of the frames it delivers.
 */
public class CameraSettings {
    public static class Size2 {
        public final int width;
        public final int height;

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** A still could not be made. */
    public interface FailureCallback {
        void onFailure();
    }

    /** Receives the pixels of a still from the renderer. */
    public interface FrameCallback {
    }

    public final Size2 previewSize;
    public final boolean frontFacing;

    public CameraSettings(int width, int height, boolean frontFacing) {
        previewSize = new Size2(width, height);
        this.frontFacing = frontFacing;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public Size2 getPreviewSize() {
        return previewSize;
    }

    /** The size of the frames the effect gets to analyse. */
    public Size2 getSize(CameraEffect effect) {
        return previewSize;
    }
}
