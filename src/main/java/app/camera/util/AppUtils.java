package app.camera.util;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

/** Static helpers shared by the screens. */
public class AppUtils {

    /** Asks for storage access; MainMenu.onRequestPermissionsResult gets the answer under code 1. */
    public static void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Scales the bitmap to fit inside maxWidth x maxHeight, keeping its aspect ratio. */
    public static Bitmap scaleBitmapKeepRatio(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
