package app.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a quad drawn as a triangle strip, -1..1 on both axes.
 */
public class QuadGeometry {
    public enum Shape { FULL_RECTANGLE }

    public static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /** Bitmaps are uploaded top row first, so the top vertices take t=0. */
    public static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public Shape shape;
    public int coordsPerVertex = 2;
    public int vertexStride = 2 * 4;
    public FloatBuffer vertexArray;
    public int texCoordStride = 2 * 4;
    public FloatBuffer texCoordArray;
    public int vertexCount;

    public QuadGeometry(Shape shape) {
        this.shape = shape;
        vertexArray = createFloatBuffer(FULL_RECTANGLE_COORDS);
        texCoordArray = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
        vertexCount = FULL_RECTANGLE_COORDS.length / coordsPerVertex;
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }
}
