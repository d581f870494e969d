package com.draralix.CameraApp;

import android.app.Activity;
import android.hardware.Camera;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The app's start under Robolectric, its host here (see ./start). Not part of the normal test
 * run: its name is outside surefire's includes. Boots one activity by class name, writes a PNG of
 * its window (real pixels where native graphics load) and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
  @Test
  public void launch() throws Exception {
    String name = System.getProperty("activity", "MainMenu");
    String fqcn = "com.draralix.CameraApp." + name;
    Class<?> found;
    try {
      found = Class.forName(fqcn);
    } catch (ClassNotFoundException e) {
      fqcn = name;
      found = Class.forName(fqcn);
    }
    Class<? extends Activity> cls = found.asSubclass(Activity.class);
    // The device's back camera, for the camera screens.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    Activity activity = Robolectric.buildActivity(cls).setup().get();
    String simple = cls.getSimpleName();
    File png = Shots.screenshot(activity, "launch-" + simple);
    List<String> texts = Shots.visibleTexts(activity.getWindow().getDecorView());
    File txt = new File(png.getParentFile(), "launch-" + simple + ".txt");
    Files.write(txt.toPath(), texts, StandardCharsets.UTF_8);
    System.out.println("Launched " + fqcn);
    System.out.println("  screenshot: " + png.getAbsolutePath());
    System.out.println("  texts:      " + txt.getAbsolutePath());
    for (String t : texts) {
      System.out.println("    | " + t);
    }
  }
}
