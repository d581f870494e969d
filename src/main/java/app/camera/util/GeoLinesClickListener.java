/*
 * Click handler that records the clicked control as the analytics LastClick key, then toggles the
 * geo direction lines on the panel's camera activity.
 */
package app.camera.util;

import android.view.View;

import app.analytics.core.Analytics;

public class GeoLinesClickListener implements View.OnClickListener
{
    public final Presenter panel;

    public GeoLinesClickListener( Presenter panel ) {
        this.panel = panel;
    }

    @Override
    public void onClick( View v )
    {
        Analytics.setCustomKey("LastClick", "id_geo_direction_lines");
        panel.container.toggleGeoLines();
    }
}
