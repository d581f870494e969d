package app.camera.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import app.camera.ui.CameraActivity;

import com.draralix.CameraApp.CnvEffect;

/**
 * The camera screen's presenter: the night-vision effect, its sliders in the effect tab, and the
 * histogram the source's frames feed.
 */
public class DefaultSettings extends Presenter {
    public DefaultSettings(CameraActivity container) {
        super(container);
        if (container == null) return;
        overlay = new CnvEffect(container);
        ((EffectControls) overlay).addSliders(this);
    }

    /** Restores the panel's tab. */
    public void loadSettings() {
        if (tabHost == null) return;
        tabHost.setCurrentTab(getPreferences().getInt("camera_settings_tab", 0));
    }

    public void saveSettings() {
        if (tabHost == null) return;
        getPreferences().edit().putInt("camera_settings_tab", tabHost.getCurrentTab()).apply();
    }

    /**
     * Gives the effect the current source; the image's histogram is taken here, as it has no
     * stream of frames: when the screen opens and after the tile count changes (needsRefresh).
     */
    public void loadEffect() {
        if (container.cameraState.cameraSettings != null) {
            overlay.attachSettings(container.cameraState.cameraSettings);
        }
        if (container.mode == 0 && CameraGlobals.editedBitmap != null && overlay instanceof CnvEffect
                && ((CnvEffect) overlay).needsRefresh) {
            CnvEffect effect = (CnvEffect) overlay;
            CnvEffect.bitmapHistogram(CameraGlobals.editedBitmap, CameraGlobals.editedBitmap.getWidth(),
                    CameraGlobals.editedBitmap.getHeight(), effect.tileCount, effect.binsLow, effect.binsHigh);
            // Taken once per tile count, not blended with frames before it: it counts in full.
            effect.lastUpdateTime = System.currentTimeMillis();
            effect.accumulateHistogram(effect.tileCount, effect.binsLow, effect.binsHigh);
            effect.needsRefresh = false;
        }
    }

    /** A 480x480 read-back of the video's current frame (the renderer's MSG_VIDEO_CAPTURE). */
    public void onVideoFrame(Bitmap frame) {
        if (!(overlay instanceof CnvEffect)) return;
        CnvEffect effect = (CnvEffect) overlay;
        CnvEffect.bitmapHistogram(frame, 480, 480, effect.tileCount, effect.binsLow, effect.binsHigh);
        effect.accumulateHistogram(effect.tileCount, effect.binsLow, effect.binsHigh);
    }

    /**
     * A preview frame (YUV, luminance first) at the size the effect was given.
     */
    public void onPreviewFrame(byte[] data) {
        if (!(overlay instanceof CnvEffect)) return;
        CnvEffect effect = (CnvEffect) overlay;
        if (effect.frameSize == null) return;
        CnvEffect.frameHistogram(data, effect.frameSize.width, effect.frameSize.height, effect.tileCount,
                effect.binsLow, effect.binsHigh);
        effect.accumulateHistogram(effect.tileCount, effect.binsLow, effect.binsHigh);
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(container);
    }
}
