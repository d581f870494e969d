/*
 * Holds app-wide static values: a tag, an app name and two flags.
 */
package app.camera.util;

public class AppInfo {
    public static String tag;
    public static boolean enabled;
    public static String appName;
    public static boolean forceWatermark;
}
