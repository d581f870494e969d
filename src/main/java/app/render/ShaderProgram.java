/*
 * Compiles one textured-quad GLSL program and caches its attribute and uniform locations, so a
 * draw can bind positions, texture coordinates and the two 4x4 matrices without name lookups on
 * every frame. The vertex shader multiplies each vertex by uMVPMatrix and each texture coordinate
 * by uTexMatrix, passing only xy on; the fragment shader samples sTexture there. The constructor
 * must run on a thread with a current GL context, and release deletes the program.
 */
package app.render;

import android.opengl.GLES20;

/**
 * A textured-quad program with a model-view-projection and a texture matrix; the renderer draws
 * the watermark with it.
 */
public class ShaderProgram {
    public enum ProgramType { TEXTURE_2D }

    /**
     * aTextureCoord is a vec4 so that a full 4x4 texture matrix can be applied to it; only the xy
     * of the result reaches the fragment shader.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    public static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public ProgramType programType;
    public int programHandle;
    public int textureTarget;
    public int mvpMatrixLoc;
    public int texMatrixLoc;
    public int positionLoc;
    public int textureCoordLoc;
    /** -1: the program has no convolution kernel. */
    public int kernelLoc = -1;
    public float[] kernel = new float[9];
    public int texOffsetLoc = -1;
    public float[] texOffset = new float[18];
    public int colorAdjustLoc = -1;
    public float colorAdjust;

    public ShaderProgram(ProgramType programType) {
        this.programType = programType;
        textureTarget = GLES20.GL_TEXTURE_2D;
        programHandle = GlTrace.createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D, programType.name());
        // 0 is the GL value for no program, so a failed compile or link stops construction here
        // instead of leaving an object whose cached locations are all invalid.
        if (programHandle == 0) throw new RuntimeException("Unable to create program " + programType);
        positionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        mvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        GlTrace.trace("ShaderProgram locations");
    }

    public void release() {
        GLES20.glDeleteProgram(programHandle);
        // After this the cached locations still hold values, but they belong to a deleted program
        // and must not be used for drawing.
        programHandle = -1;
    }
}
