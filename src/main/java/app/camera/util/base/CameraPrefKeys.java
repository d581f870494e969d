/*
 * Builds per-camera preference key strings by appending the camera id, e.g. "camera_resolution_1"
 * or "video_quality_1_high_speed".
 */
package app.camera.util.base;

/**
 * Preference keys stored per camera.
 */
public class CameraPrefKeys {
    public static String getResolutionPreferenceKey(int cameraId) {
        return "camera_resolution_" + cameraId;
    }

    public static String getVideoQualityPreferenceKey(int cameraId, boolean highSpeed) {
        return "video_quality_" + cameraId + (highSpeed ? "_high_speed" : "");
    }
}
