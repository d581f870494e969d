/*
 * Static helpers for the screens. They cache display metrics, write preferences, check
 * connectivity and cap the font scale. They also open store, email and folder targets, request the
 * storage permission and create MediaStore entries. Other helpers run the rating-dialog counter,
 * scale or recycle bitmaps and read asset text. The only shared state is displayMetrics, filled by
 * loadDisplayMetrics, and the rating_count and rating_done keys in the default SharedPreferences.
 */
package app.camera.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.draralix.android.ColorNightVisionEffect.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.analytics.core.Analytics;

/** Static helpers shared by the screens. */
public class AppUtils {
    private static final float MAX_FONT_SCALE = 1.3f;

    /**
     * Null until loadDisplayMetrics has run.
     */
    public static DisplayMetrics displayMetrics;

    public static void loadDisplayMetrics(Activity activity) {
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public static void putPreferenceBoolean(Context context, int keyRes, boolean value) {
        // The key comes from a string resource; apply writes asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(keyRes), value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Keeps large system font sizes from breaking the layouts. */
    public static void limitFontScale(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        // A system scale of 1.5 becomes 1.3; smaller scales are left alone.
        if (configuration.fontScale > MAX_FONT_SCALE) {
            configuration.fontScale = MAX_FONT_SCALE;
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // scaledDensity is recomputed from the capped scale so sp sizes follow it: with
            // density 3.0, 1.3 gives 3.9.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            activity.getResources().updateConfiguration(configuration, metrics);
        }
    }

    /** The app's page in the Play Store app, else on the web. */
    public static void openRatingPage(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme opens the store app; if nothing handles it,
            // ActivityNotFoundException switches to the https page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static void sendFeedbackEmail(Activity activity) {
        // A bare mailto: leaves the recipient to the user; the chooser gets no title.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Asks for storage access; MainMenu.onRequestPermissionsResult gets the answer under requestCode. */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        // Runtime permissions start at API 23; below that nothing is requested, so no result
        // callback follows.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Counts the calls; on the one that reaches number, asks the user to rate the app and counts
     * again from zero, until the user rates it. True when the dialog shows.
     */
    /** A new entry in a shared media collection, filed under directory/<app name>. */
    public static Uri insertMedia(Context context, Uri collection, String name, String mimeType, String directory) {
        // Without RELATIVE_PATH the entry carries only its name and type.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH exists from API 29; for pictures it gives Pictures/<app name>.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/" + context.getString(R.string.app_name));
        }
        // insert may return null; PhotoSaveTask.save checks for that.
        return context.getContentResolver().insert(collection, values);
    }

    public static boolean showRatingDialog(final Activity activity, int number) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Once the user has chosen to rate, every later call returns false.
        if (preferences.getBoolean("rating_done", false)) {
            return false;
        }
        // With number 5, calls one to four store counts 1 to 4 and return false; the fifth shows
        // the dialog. A number of 1 or less shows it on every call.
        int count = preferences.getInt("rating_count", 0) + 1;
        if (count < number) {
            preferences.edit().putInt("rating_count", count).apply();
            return false;
        }
        // Reset before showing, so choosing later starts the count again from zero.
        preferences.edit().putInt("rating_count", 0).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sets rating_done; dismissing or choosing later
                        // keeps the cycle going.
                        preferences.edit().putBoolean("rating_done", true).apply();
                        openRatingPage(activity);
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
        return true;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /**
     * The bitmap scaled to fit inside maxWidth x maxHeight, keeping its ratio; a bitmap that fits
     * already is returned as it is.
     */
    public static Bitmap scaleBitmapKeepRatio(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Fitting 4000x3000 into 1000x1000: min(0.25, 0.333) = 0.25, giving 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // The same instance comes back, so the caller may hold one bitmap under two references.
        if (scale >= 1) return bitmap;
        // Math.max keeps each side at least one pixel after rounding very thin images.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The text of an asset file, or null when it can't be read. */
    public static String readAssetText(Context context, String name) {
        // try-with-resources closes the asset stream on both the return and the exception path.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            // The bytes are decoded as UTF-8 whatever the device charset.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Analytics.logException(e);
            return null;
        }
    }
}
