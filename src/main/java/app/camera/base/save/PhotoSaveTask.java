/*
 * Turns a renderer read-back into a saved JPEG. CameraBaseActivity.takeStill gives the renderer
 * pixelCallback as its frame sink and this task as its failure callback. onFrame stores the RGBA
 * array, and onComplete starts a worker thread that runs save: toBitmap, pick a destination,
 * compress into it. finish then resets the screen on the UI thread. onFailure skips the save and
 * reports a failed photo the same way.
 */
package app.camera.base.save;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.analytics.core.Analytics;
import app.camera.ui.CameraActivity;
import app.camera.util.AppUtils;
import app.camera.util.CameraGlobals;
import app.camera.util.base.settings.CameraSettings;

import com.draralix.android.ColorNightVisionEffect.R;

/**
 * Saves a still the renderer read back: RGBA rows bottom-up, width x height, made into a JPEG
 * in the pictures folder (or the folder chosen in the settings), remembered as the last capture.
 */
public class PhotoSaveTask implements CameraSettings.FailureCallback {
    /**
     * The same key CameraBaseActivity.onActivityResult stores the chosen folder's tree uri under.
     */
    public static final String PREF_SAVE_LOCATION = "preference_save_location_saf";

    public interface PixelCallback extends CameraSettings.FrameCallback {
        void onFrame(byte[] rgba);

        void onComplete();
    }

    public final CameraActivity activity;
    public final int width;
    public final int height;
    /**
     * Null until onFrame runs; toBitmap indexes it as width * height * 4 bytes, so onFrame must
     * come before onComplete.
     */
    public byte[] pixels;
    /**
     * Set only when the JPEG was written.
     */
    public Uri savedUri;
    /** What the renderer hands the pixels to. */
    public final PixelCallback pixelCallback = new PixelCallback() {
        @Override
        public void onFrame(byte[] rgba) {
            pixels = rgba;
        }

        @Override
        public void onComplete() {
            complete();
        }
    };

    public PhotoSaveTask(CameraActivity activity, int width, int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;
    }

    /** Called on the render thread: the saving runs on its own thread. */
    public void complete() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // save returns null for every exception it catches, so saved is false for any
                // failure.
                boolean saved = save() != null;
                // Called on the worker thread; finish itself moves the UI work to the UI thread.
                finish(saved);
            }
        }, "PhotoSaveTask").start();
    }

    @Override
    public void onFailure() {
        finish(false);
    }

    /** The picture as a bitmap, rows flipped to top-down. */
    public Bitmap toBitmap() {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Rows arrive bottom-up: with height 480, output row 0 reads source row 479, starting
            // at byte 479 * width * 4.
            int src = (height - 1 - y) * width * 4;
            for (int x = 0; x < width; x++, src += 4) {
                // Byte 3 (alpha) moves to the top, then bytes 0, 1 and 2 as red, green and blue;
                // each & 0xff keeps the sign bit of a byte from spreading into higher bits.
                argb[y * width + x] = (pixels[src + 3] & 0xff) << 24 | (pixels[src] & 0xff) << 16
                        | (pixels[src + 1] & 0xff) << 8 | (pixels[src + 2] & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes the JPEG and remembers it in CameraGlobals.lastPath; returns its uri, or null.
     */
    public Uri save() {
        try {
            Bitmap bitmap = toBitmap();
            ContentResolver resolver = activity.getContentResolver();
            // Locale.US keeps the timestamp digits ASCII on any device locale.
            String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
            String tree = PreferenceManager.getDefaultSharedPreferences(activity).getString(PREF_SAVE_LOCATION, null);
            Uri uri;
            // A stored folder is used only while preference_using_saf is also true; otherwise the
            // photo goes to MediaStore.
            if (tree != null && PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_using_saf", false)) {
                Uri treeUri = Uri.parse(tree);
                // Creates the file at the root of the chosen tree, addressed through the tree's
                // own document id.
                uri = DocumentsContract.createDocument(resolver, DocumentsContract.buildDocumentUriUsingTree(treeUri,
                        DocumentsContract.getTreeDocumentId(treeUri)), "image/jpeg", name);
            } else {
                uri = AppUtils.insertMedia(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, "image/jpeg",
                        Environment.DIRECTORY_PICTURES);
            }
            // Both routes can give null; throwing sends it to the catch, which returns null.
            if (uri == null) throw new IllegalStateException("No place to save " + name);
            OutputStream out = resolver.openOutputStream(uri);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            bitmap.recycle();
            savedUri = uri;
            // The gallery, share and trash buttons in CameraBaseActivity act on this uri.
            CameraGlobals.lastPath = uri.toString();
            return uri;
        } catch (Exception e) {
            Analytics.logException(e);
            return null;
        }
    }

    /** Back on the screen: the capture is over. */
    public void finish(final boolean saved) {
        // Posted to the UI thread because both the worker thread and onFailure call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets clickedTakePhotoVideoSnapshot accept another still.
                activity.cameraState.takingPhoto = false;
                activity.onProcessingChanged(false);
                activity.setControlsVisible(true);
                activity.cameraState.showToast(null, activity.getString(saved ? R.string.photo_saved : R.string.photo_failed), 0);
            }
        });
    }
}
