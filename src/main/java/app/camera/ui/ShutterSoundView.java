/*
 * Camera state subclass that, on construction, loads the system camera click sound into the
 * inherited shutterSoundPlayer when the notification stream volume is not zero; otherwise it does
 * not assign that player.
 */
package app.camera.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;

import app.camera.util.base.preview.CameraHost;
import app.camera.util.base.preview.CameraState;

public class ShutterSoundView extends CameraState {

  public float[] previousTilt = new float[3];
  public float[] tiltBuffer = new float[3];
  public float tiltOffset = 0.0f;
  
  public ShutterSoundView(CameraHost cameraHost, ViewGroup sampleCamera, int eulerAngles) {
    super(cameraHost, sampleCamera, eulerAngles);
    AudioManager audioManager =
        (AudioManager) getCameraContext().getSystemService(CameraActivity.AUDIO_SERVICE);
    // Only load the click sound when notification sounds are audible.
    if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
      try {
        // A load that throws leaves the player null instead of ending construction;
        // MediaPlayer.create also returns null when it cannot create the player.
        shutterSoundPlayer = MediaPlayer.create(getCameraContext(),
            Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
      } catch (Exception e) {
          shutterSoundPlayer = null;
      }
    }
  }
}
