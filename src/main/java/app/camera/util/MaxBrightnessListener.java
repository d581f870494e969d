/*
 * Click handler that records the clicked control as the analytics LastClick key, then toggles
 * maximum brightness on the camera activity, passing false.
 */
package app.camera.util;

import android.view.View;

import app.analytics.core.Analytics;

public class MaxBrightnessListener implements View.OnClickListener {
    public final Presenter panel;

    public MaxBrightnessListener( Presenter panel ) {
        this.panel = panel;
    }

    @Override
    public void onClick( View v ) {
        Analytics.setCustomKey("LastClick", "id_max_brightness");
        panel.container.toggleMaxBrightness(false);
    }
}
