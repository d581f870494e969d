package app.camera.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Runs once after the next layout pass: updates the rotation layout and
 * applies a scale-in animation to the container.
 */
public class LayoutAnimationListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final RotationController parent;
    public final ViewGroup container;

    /**
     * The animation time is not used; the duration is fixed at 100 ms.
     */
    public LayoutAnimationListener(RotationController c, long animTime, ViewGroup container) {
        parent = c;
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        parent.updateLayout();

        /* Remove listener and replace with proper layout animation */
        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(parent.activity);
        String uiPlacement = pref.getString("preference_ui_placement", "ui_right");
        // The pivot is at the top for right-side placement and at the bottom otherwise, so the
        // panel grows out of the corner nearest its controls.
        float pivotY = uiPlacement.equals("ui_right") ? 0 : 1;

        // The panel scales from 0 to full size around its right edge, since the X pivot is 1.
        Animation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, pivotY);
        anim.setDuration(100);
        container.setAnimation(anim);
    }
}
