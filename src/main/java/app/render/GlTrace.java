/*
 * Traces and logs GL errors and builds shader programs for the render thread. trace drains every
 * pending GL error flag, counting each and keeping the last as text. createProgram compiles both
 * sources through loadShader, then links them. Any failure is logged with GL's info log and yields
 * 0, which callers test for instead of catching an exception.
 */
package app.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/**
 * GL helpers of the render thread: error tracing and program building. Errors are counted and
 * logged, never thrown, because not every message handler of the renderer catches them.
 */
public class GlTrace {
    public static final String TAG = "GlTrace";

    public static VideoRecorder renderThread;
    /**
     * Grows by one for every error flag trace reads; nothing here resets it.
     */
    public static int errorCount;
    public static String lastError = "";

    /**
     * Shared by every caller and filled once in the static block below.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    public static void trace(String op) {
        int error;
        // glGetError returns one flag per call and several can be pending, so it's read until
        // GL_NO_ERROR.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            errorCount++;
            lastError = op + ": glError 0x" + Integer.toHexString(error);
            Log.e(TAG, lastError);
        }
    }

    /**
     * Compiles and links the two sources; returns 0 when either step fails.
     */
    public static int createProgram(String vertexSrc, String fragmentSrc, String label) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSrc, label);
        // 0 here means a null source or a failed compile, already logged by loadShader.
        if (vertexShader == 0) return 0;
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSrc, label);
        if (fragmentShader == 0) return 0;

        int program = GLES20.glCreateProgram();
        trace("glCreateProgram");
        if (program == 0) {
            Log.e(TAG, "Could not create program " + label);
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        trace("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        trace("glAttachShader");
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // On link failure the program is deleted after its log is read, so no unusable handle is
        // kept.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program " + label + ": " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static int loadShader(int type, String source, String label) {
        // A null source returns 0 without any GL call, which makes createProgram return 0 as well.
        if (source == null) return 0;
        int shader = GLES20.glCreateShader(type);
        trace("glCreateShader " + type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile leaves 0 in compiled; the shader is deleted after its log is read.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + " of " + label + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
