/*
 * Loads in two decode passes. The first reads only the bounds; load then doubles inSampleSize
 * until one ARGB copy at the reduced size fits the budget, and the second pass decodes the pixels.
 * A zero size or a null result becomes an IOException.
 */
package app.camera.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the image at a uri through the content resolver, halving its size until one copy takes
 * at most an eighth of the heap.
 */
public class UriBitmapLoader {
    public final Uri uri;
    public final ContentResolver resolver;

    public UriBitmapLoader(Uri uri, ContentResolver resolver) {
        this.uri = uri;
        this.resolver = resolver;
    }

    public Bitmap load() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        // At four bytes per pixel, a 256 MiB heap gives a budget of 33,554,432 bytes.
        long maxBytes = Runtime.getRuntime().maxMemory() / 8;
        options.inSampleSize = 1;
        // 4000x3000 needs 48,000,000 bytes; a sample size of 2 gives 2000x1500, or 12,000,000,
        // which fits. The long cast makes the multiplication run in long.
        while ((long) (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize) * 4 > maxBytes) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        return bitmap;
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each pass opens a new stream, because the previous decode consumed the old one.
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
