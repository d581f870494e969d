/*
 * Click handler that records the clicked control as the analytics LastClick key, closes open
 * panels passing false, then shows the slider panel.
 */
package app.camera.util;

import android.view.View;

import app.analytics.core.Analytics;

public class SettingsClickListener implements View.OnClickListener
{
    public final Presenter panel;

    public SettingsClickListener( Presenter panel ) {
        this.panel = panel;
    }

    @Override
    public void onClick( View v )
    {
        Analytics.setCustomKey("LastClick", "id_settings_btn");
        panel.container.closePanels(false);
        panel.show();
    }
}
