/*
 * Static state shared across the camera code: the original, edited and preview bitmaps, the
 * pending and last paths, the filter state, a license checker and several flags.
 */
package app.camera.util;

import android.graphics.Bitmap;

import app.camera.util.store.FilterState;
import app.camera.util.store.LicenseChecker;

public class CameraGlobals
{
    public static Bitmap originalBitmap;
    public static Bitmap editedBitmap;

    public static Bitmap previewBitmap;
    public static String pendingPath;

    public static FilterState filterState;
    public static boolean vrMode;
    /**
     * Starts as an empty string, not null.
     */
    public static String lastPath = "";
    public static boolean locked;
    public static String storeIntro;
    public static LicenseChecker licenseChecker;
    public static boolean loadingImage;
    public static String versionName;
}
