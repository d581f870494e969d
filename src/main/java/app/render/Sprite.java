package app.render;

/**
 * A textured quad placed in normalized device coordinates (the projection is the identity).
 */
public class Sprite {
    public QuadGeometry drawable;
    public int textureId = -1;
    public float posX, posY;
    public float angle;
    public float scaleX = 1.0f, scaleY = 1.0f;
    public float[] modelViewMatrix = new float[16];
    public float[] scratchMatrix = new float[16];
    /** False when position, angle or scale changed since the matrix was built. */
    public boolean matrixReady = false;

    public Sprite(QuadGeometry drawable) {
        this.drawable = drawable;
    }
}
