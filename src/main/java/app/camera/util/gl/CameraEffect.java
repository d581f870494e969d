package app.camera.util.gl;

import android.opengl.GLES20;

import app.camera.ui.CameraActivity;
import app.camera.util.AppUtils;
import app.camera.util.base.settings.CameraSettings;
import app.render.GlTrace;
import app.render.VideoRecorder;

/**
 * A shader effect the renderer draws the camera frames through. The renderer calls prepare()
 * (textures), init() (programs) and applyUniforms() on each draw, all on its own thread.
 */
public abstract class CameraEffect {
    /** A linked GL program. */
    public static class Program {
        public final int handle;

        public Program(int handle) {
            this.handle = handle;
        }
    }

    public final CameraActivity activity;
    public final String name;
    public final int iconRes;
    public Program program;
    public Program blurProgram;
    /** The renderer that holds the effect's extra textures. */
    public VideoRecorder textures;
    public boolean locked = false;

    public CameraEffect(CameraActivity activity, String name, int iconRes) {
        this.activity = activity;
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getProgramHandle() {
        return program == null ? 0 : program.handle;
    }

    /**
     * Builds a program from two asset files, fragment shader first; null when it fails.
     */
    public Program loadProgram(String fragmentAsset, String vertexAsset) {
        int handle = GlTrace.createProgram(AppUtils.readAssetText(activity, vertexAsset),
                AppUtils.readAssetText(activity, fragmentAsset), name);
        return handle == 0 ? null : new Program(handle);
    }

    public void prepare() {
        textures = activity.videoRecorder;
        initTextures();
    }

    public void init() {
        loadShaders();
    }

    public void applyUniforms(int programId) {
        setUniforms(programId);
    }

    /**
     * Deletes the program so that the next init() builds it again.
     */
    public void refresh(Program p) {
        if (p == null) return;
        GLES20.glDeleteProgram(p.handle);
        if (p == program) program = null;
        if (p == blurProgram) blurProgram = null;
    }

    public void unlock() {
        locked = false;
    }

    public void loadShaders() {
    }

    public void initTextures() {
    }

    public void attachSettings(CameraSettings settings) {
    }

    public void setFboAttributes(int programId) {
    }

    public void setUniforms(int programId) {
    }

    public String getModeName() {
        return "";
    }
}
