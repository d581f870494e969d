package app.camera.util.base.settings;

/**
 * A video file as the source; rotation is the file's rotation in degrees.
 */
public class VideoSettings extends CameraSettings {
    public int rotation;

    public VideoSettings(int width, int height, int rotation) {
        super(width, height, false);
        this.rotation = rotation;
    }
}
