package app.camera.util.base.overlay;

import android.view.View;

import app.camera.util.base.CameraBaseActivity;

import com.draralix.android.ColorNightVisionEffect.R;

/**
 * The controls laid over the preview: the popup, and the device orientation they turn with.
 */
public class OverlayModule {
    public final CameraBaseActivity base;
    /** Device orientation in degrees (0, 90, 180, 270), kept by the activity's orientation listener. */
    public int orientation;

    public OverlayModule(CameraBaseActivity base) {
        this.base = base;
    }

    public void hidePopup() {
        base.findViewById(R.id.popup_container).setVisibility(View.GONE);
    }

    public void rotateView(View view, int degrees) {
        view.setRotation(degrees);
    }

    public void refreshLayout() {
        base.findViewById(R.id.sliders_container).requestLayout();
    }
}
