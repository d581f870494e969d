/*
 * Captures an activity's window as a PNG under an output directory and lists the texts a user can
 * currently see.
 */
package com.draralix.CameraApp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Test helper: screenshot of an activity's decor view and a dump of its visible texts. */
final class Shots {
  private Shots() {}

  /**
   * The base directory comes from the system property app.outDir, defaulting to "target". The
   * result of mkdirs is ignored, so a directory that already exists is fine.
   */
  static File outDir() {
    File dir = new File(System.getProperty("app.outDir", "target"), "screenshots");
    dir.mkdirs();
    return dir;
  }

  static File screenshot(Activity activity, String name) throws IOException {
    android.os.Looper main = android.os.Looper.getMainLooper();
    // Runs pending main-thread work first, so layout and posted updates show in the picture.
    org.robolectric.Shadows.shadowOf(main).idle();
    View decor = activity.getWindow().getDecorView();
    // The decor view must already have a nonzero size; createBitmap rejects a zero width or
    // height.
    Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bmp));
    File f = new File(outDir(), name + ".png");
    try (OutputStream os = new FileOutputStream(f)) {
      // compress reports failure by returning false rather than throwing, so it is turned into an
      // IOException here.
      if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, os)) {
        throw new IOException("PNG compress failed");
      }
    }
    return f;
  }

  static List<String> visibleTexts(View root) {
    List<String> out = new ArrayList<>();
    collect(root, out);
    return out;
  }

  /**
   * Walks the tree depth first in child order. It stops at any view that isShown reports as
   * hidden, itself or through an ancestor, and skips empty texts.
   */
  private static void collect(View v, List<String> out) {
    if (!v.isShown()) {
      return;
    }
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      if (t != null && t.length() > 0) {
        out.add(t.toString());
      }
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        collect(g.getChildAt(i), out);
      }
    }
  }
}
