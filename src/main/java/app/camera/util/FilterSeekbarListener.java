/*
 * Click handler that sets all seven filter sliders of the Presenter to zero; applyFilters adds no
 * sub-filter for a zero slider, so this clears every adjustment.
 */
package app.camera.util;

import android.view.View;

public class FilterSeekbarListener implements View.OnClickListener {
    public final Presenter panel;

    public FilterSeekbarListener( Presenter panel ) {
        this.panel = panel;
    }

    @Override
    public void onClick( View v )
    {
        panel.brightnessBar.setValue(0);
        panel.saturationBar.setValue(0);
        panel.redBar.setValue(0);
        panel.greenBar.setValue(0);
        panel.blueBar.setValue(0);
        panel.contrastBar.setValue(0);
        panel.opacityBar.setValue(0);
    }
}
