package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * The watermark sprite: the drawable loaded into a texture on the GL thread and placed in the
 * bottom-right corner of the upright frame.
 */
public class WatermarkRenderer extends Sprite {
    /** The watermark's height is 10 * relativeSize of the frame's shorter side. */
    public float relativeSize = 0.007f;
    public int bitmapWidth = 1;
    public int bitmapHeight = 1;
    public VideoRecorder renderer;

    public WatermarkRenderer(VideoRecorder renderer, QuadGeometry drawable, Context context, int drawableRes) {
        super(drawable);
        this.renderer = renderer;
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (bmp != null) {
            bitmapWidth = bmp.getWidth();
            bitmapHeight = bmp.getHeight();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
            bmp.recycle();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlTrace.trace("watermark texture");
    }

    /**
     * Places the watermark for a width x height frame whose content is turned by rotationDeg
     * (0, 90, 180, 270): the corner follows the turn, bottom-right at 0.
     */
    public void updatePosition(int rotationDeg, int width, int height, int mode) {
        if (width <= 0 || height <= 0) return;
        int rotation = ((rotationDeg % 360) + 360) % 360;
        boolean quarter = rotation == 90 || rotation == 270;
        float h = 10 * relativeSize * Math.min(width, height);
        float w = h * bitmapWidth / bitmapHeight;
        // Extents on the frame once turned.
        float extX = quarter ? h : w;
        float extY = quarter ? w : h;
        float margin = h / 2;
        boolean right = rotation == 0 || rotation == 90;
        boolean top = rotation == 90 || rotation == 180;
        float cx = right ? width - margin - extX / 2 : margin + extX / 2;
        float cy = top ? height - margin - extY / 2 : margin + extY / 2;
        posX = cx / width * 2 - 1;
        posY = cy / height * 2 - 1;
        // The quad's own axes turn with the angle, so each is scaled against the frame axis it
        // ends up on.
        scaleX = w / (quarter ? height : width);
        scaleY = h / (quarter ? width : height);
        angle = rotation;
        matrixReady = false;
    }
}
