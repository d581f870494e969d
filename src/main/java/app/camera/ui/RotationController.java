/*
 * Keeps the camera screen's views aligned with the display rotation. updateLayout is the main
 * entry point. It stores the angle from getDisplayRotation in the camera state and transforms the
 * preview with a Matrix. It then rotates the control buttons, calls updateRotation for the info
 * text and masking layout, and sizes and places the sliders panel before refreshing the layout.
 * updateRotation moves views through animateRotation, and the two last-rotation fields carry state
 * between calls so that a view is animated only when its angle changes.
 */
package app.camera.ui;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draralix.android.ColorNightVisionEffect.R;

import java.util.Objects;

import app.camera.util.base.CameraBaseActivity;
import app.camera.util.base.settings.CameraSettings;
import app.camera.util.base.overlay.OverlayModule;
import app.camera.util.base.preview.CameraState;
import app.camera.util.base.preview.PreviewView;

/**
 * Handles all the UI updates for rotation of various parts of the UI.
 */
public class RotationController extends OverlayModule {

    public final CameraActivity activity;
    /**
     * The last rotation applied to the info text; -1 means none has been applied yet and triggers
     * the first-pass handling in updateRotation.
     */
    public int lastRotation = -1;
    /**
     * Plays the same role as lastRotation, but for the masking layout.
     */
    public int lastMaskRotation = -1;

    /**
     * Casts the argument to CameraActivity, so passing any other CameraBaseActivity subclass
     * throws ClassCastException.
     */
    public RotationController(CameraBaseActivity gl) {
        super(gl);
        activity = (CameraActivity) gl;
    }

    @Override
    public void hidePopup() {
        // The container is already GONE by the time the activity's onPopupHidden runs.
        ViewGroup popup = activity.findViewById(R.id.popup_container);
        popup.setVisibility(View.GONE);
        activity.onPopupHidden();
    }

    /**
     * Hides the main slider container and the manual exposure and white balance containers;
     * isSlidersVisible checks only the first, so it reports false after this call.
     */
    public void hideSliders() {
        View scsl = activity.findViewById(R.id.sliders_container);
        scsl.setVisibility(View.GONE);
        View extraSliders = activity.findViewById(R.id.manual_exposure_container);
        extraSliders.setVisibility(View.GONE);
        extraSliders = activity.findViewById(R.id.manual_white_balance_container);
        extraSliders.setVisibility(View.GONE);
    }

    public boolean isSlidersVisible() {
        return activity.findViewById(R.id.sliders_container).getVisibility() == View.VISIBLE;
    }

    public void updateRotation() {
        int rotate = getDisplayRotation();
        View infotxt = activity.findViewById(R.id.info_Text);
        // Nothing happens while the info text is not VISIBLE, and lastRotation stays unchanged, so
        // the rotation is applied on a later call once the text shows.
        if (lastRotation != rotate && infotxt.getVisibility() == View.VISIBLE) {
            int timing = 100;
            // On the first pass, -1 becomes 1, which is no longer negative, so later calls take
            // the else branch and store the real angle. This pass applies the display rotation
            // plus 90 with no animation; for example, 270 becomes 0.
            if (lastRotation < 0) {
                lastRotation += 2;
                rotate += 90;
                rotate %= 360;
                timing = 0;
            } else {
                lastRotation = rotate;
            }
            if (rotate == 90) {
                // At 90 the view pivots at (h/2, h/2) and is shifted by h - w vertically; for
                // example, a 400x100 text gets pivot (50, 50) and translationY -300.
                if (infotxt.getPivotX() != infotxt.getHeight() / 2.0f) {
                    infotxt.setPivotX(infotxt.getHeight() / 2.0f);
                    infotxt.setPivotY(infotxt.getHeight() / 2.0f);
                }
                animateRotation(infotxt, rotate, 0.0f, infotxt.getHeight() - infotxt.getWidth(), timing);
            } else {
                // Other angles clear any offset left by the 90 case. At 270 the view still pivots
                // at (h/2, h/2), while 0 and 180 rotate about the center.
                infotxt.setTranslationX(0.0f);
                infotxt.setTranslationY(0.0f);
                if (rotate == 270) {
                    infotxt.setPivotX(infotxt.getHeight() / 2.0f);
                    infotxt.setPivotY(infotxt.getHeight() / 2.0f);
                    animateRotation(infotxt, rotate, 0.0f, 0.0f, timing);
                } else {
                    infotxt.setPivotX(infotxt.getWidth() / 2.0f);
                    infotxt.setPivotY(infotxt.getHeight() / 2.0f);
                    animateRotation(infotxt, rotate, 0.0f, 0.0f, timing);
                }
            }
        }
        View maskinglayout = activity.findViewById(R.id.masking_layout);
        // The same first-pass handling as the info text, tracked separately so each view starts
        // from its own state and from the display rotation, not the info text's offset angle.
        rotate = getDisplayRotation();
        if (lastMaskRotation != rotate && maskinglayout.getVisibility() == View.VISIBLE) {
            int timing = 100;
            if (lastMaskRotation < 0) {
                lastMaskRotation += 2;
                rotate += 90;
                rotate %= 360;
                timing = 0;
            } else {
                lastMaskRotation = rotate;
            }
            if (rotate == 90) {
                if (maskinglayout.getPivotX() != maskinglayout.getHeight() / 2.0f) {
                    maskinglayout.setPivotX(maskinglayout.getHeight() / 2.0f);
                    maskinglayout.setPivotY(maskinglayout.getHeight() / 2.0f);
                }
                // Unlike the info text, the mask also shifts horizontally by w - h at 90 and 270;
                // for example, a 1000x600 mask gets (400, -400) at 90 and (400, 0) at 270.
                animateRotation(maskinglayout, rotate, maskinglayout.getWidth() - maskinglayout.getHeight(), maskinglayout.getHeight() - maskinglayout.getWidth(), timing);
            } else {
                maskinglayout.setTranslationX(0.0f);
                maskinglayout.setTranslationY(0.0f);
                if (rotate == 270) {
                    maskinglayout.setPivotX(maskinglayout.getHeight() / 2.0f);
                    maskinglayout.setPivotY(maskinglayout.getHeight() / 2.0f);
                    animateRotation(maskinglayout, rotate, maskinglayout.getWidth() - maskinglayout.getHeight(), 0.0f, timing);
                } else {
                    maskinglayout.setPivotX(maskinglayout.getWidth() / 2.0f);
                    maskinglayout.setPivotY(maskinglayout.getHeight() / 2.0f);
                    animateRotation(maskinglayout, rotate, 0.0f, 0.0f, timing);
                }
            }
        }
    }

    public void updateLayout() {
        int rotate = getDisplayRotation();
        activity.cameraState.displayRotation = rotate;
        Point ss = new Point();
        // The screen size in pixels, used only to size and place the sliders panel below.
        activity.getWindowManager().getDefaultDisplay().getSize(ss);
        {
            CameraBaseActivity gl = activity;
            CameraState cs = gl.cameraState;
            // The preview is transformed only once camera settings exist, and only in modes 0 and
            // 2.
            if (cs.cameraSettings != null) {
                int cameraMode = gl.mode;
                if (cameraMode == 0 || cameraMode == 2) {
                        final PreviewView preview = cs.preview;
                        final View view = preview.getView();

                        // Align the camera preview to the display rotation, rotating it
                        // around its center.
                        final float px = view.getWidth() / 2.0f;
                        final float py = view.getHeight() / 2.0f;
                        int val = rotate;
                        // Mode 0 adds a half turn, so a display rotation of 90 gives a 270-degree
                        // preview rotation.
                        if(activity.mode == 0) {
                            val += 180;
                        }
                        val %= 360;

                        Matrix matrix = new Matrix();
                        matrix.preRotate(val, px, py);

                        // Maintain aspect ratio of the preview
                        CameraSettings.Size2 size = activity.cameraState.cameraSettings.getPreviewSize();
                        if(rotate == 90 || rotate == 270) {
                            // At 90 degree rotations, we rotate the aspect ratio
                            double ratio1 = (double) size.height / size.width;
                            activity.cameraState.setAspectRatio(ratio1);
                            // The scale applies after the rotation, around the same center; for
                            // example, a 1920x1080 preview size gives a ratio of 0.5625, so x
                            // shrinks by 0.5625 and y grows by about 1.78.
                            matrix.postScale((float) ratio1, (float) (1.0/ratio1), px, py);
                        } else {
                            // At 0/180 degree rotations, we keep the preview size's aspect ratio
                            double ratio1 = (double) size.width / size.height;
                            activity.cameraState.setAspectRatio(ratio1);
                        }

                        preview.setTransform(matrix);
                }
            }
        }

        rotateView(activity.findViewById(R.id.gallery), rotate);
        rotateView(activity.findViewById(R.id.popup), rotate);
        rotateView(activity.findViewById(R.id.exposure_lock), rotate);
        rotateView(activity.findViewById(R.id.switch_camera), rotate);
        rotateView(activity.findViewById(R.id.take_photo), rotate);
        rotateView(activity.findViewById(R.id.show_seek_bars), rotate);
        rotateView(activity.findViewById(R.id.switch_video), rotate);
        rotateView(activity.findViewById(R.id.pause_video), rotate);
        rotateView(activity.findViewById(R.id.take_photo_when_video_recording), rotate);
        rotateView(activity.findViewById(R.id.userInfo), rotate);
        rotateView(activity.findViewById(R.id.take_photo_locked), rotate);
        // Throws NullPointerException if uiController is unset, after the buttons are rotated but
        // before updateRotation and the slider layout run.
        Objects.requireNonNull(activity.uiController);
        updateRotation();

        // Update the position and size of the panel that contains the sliders. The panel is
        // at most 260x330 dp and is limited by the screen size, the shutter buttons and the
        // ad view.
        FrameLayout config = (FrameLayout) activity.findViewById(R.id.sliders_container);
        View button = activity.findViewById(R.id.shutter_buttons);
        int ad = activity.findViewById(R.id.cameraAdView).getHeight();
        // With a density of 2, the base limits are 520x660 px.
        final double dpScale = activity.getResources().getDisplayMetrics().density;
        final double baseWidth = 260 * dpScale;
        final double baseHeight = 330 * dpScale;
        double width;
        double height;
        double resX;
        double resY;
        if(rotate==90 || rotate==270) {
            // Both sizes are truncated to whole pixels. For example, at 90 or 270 with a 1080x2340
            // screen, an ad height of 150 and shutter buttons 200 wide: width = min(2106, 520) =
            // 520, height = min(365, 660) = 365, resX = 880 - 442.5 = 437.5 and resY = 987.5.
            width = (int) Math.min(ss.y * 0.9f, baseWidth);
            height = (int) Math.min((ss.x - ad - button.getWidth()) * 0.5, baseHeight);
            resX = ss.x - button.getWidth() - (height + width) / 2.0;
            resY = (ss.y - height) / 2.0;
        } else {
            width = (int) Math.min(ss.x * 0.9f, baseWidth);
            height = (int) Math.min(ss.y - ad*2, baseHeight);
            // The panel's right edge meets the shutter buttons and it is centered vertically; its
            // height leaves room for twice the ad height.
            resX = ss.x - button.getWidth() - width;
            resY = (ss.y - height) / 2.0;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
        config.setLayoutParams(params);
        config.setX((float) resX);
        config.setY((float) resY);
        rotateView(config, rotate);

        // Runs after every view and the slider panel have their final rotation, size and position.
        refreshLayout();
    }

    public int getDisplayRotation() {
        // Surface rotation values 0 to 3 map to quarter turns; any other value leaves degrees at
        // 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        if(rotation == 0) {
            degrees = 0;
        } else if(rotation == 1) {
            degrees = 90;
        } else if(rotation == 2) {
            degrees = 180;
        } else if(rotation == 3) {
            degrees = 270;
        }
        // The inherited orientation is added, and the sum is replaced by its complement, so the
        // result runs opposite to the display. For example, display rotation 1 with orientation 0
        // gives 90, then 270. The final modulo maps 360 back to 0.
        final int unmod = degrees + orientation;
        final int mod = unmod % 360;
        degrees = 360 - mod;
        degrees = degrees % 360;
        return degrees;
    }

    public void animateRotation(View view, float target, float newX, float newY, int timing) {
        // Wraps the difference to the shorter direction: going from 270 to 0, the raw delta -270
        // becomes +90, while a delta of exactly 180 is kept.
        float delta = target - view.getRotation();

        if (delta > 181f) {
            delta -= 360f;
        } else if (delta < -181f) {
            delta += 360f;
        }

        // Rotation and translation run together with the same duration and easing; a timing of 0,
        // as in updateRotation's first pass, applies them at once.
        view.animate().rotationBy(delta).translationX(newX).translationY(newY).setDuration(timing).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }
}
