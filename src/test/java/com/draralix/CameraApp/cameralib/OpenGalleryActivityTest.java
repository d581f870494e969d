/*
 * Checks the activity that hands a file URI to a viewer. It starts an ACTION_VIEW for that URI and
 * waits for the result, finishing when the result arrives. When no app can handle the intent, it
 * shows a toast and finishes at once.
 */
package com.draralix.CameraApp.cameralib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenGalleryActivityTest {
    private static final String URI = "file:///sdcard/DCIM/night.jpg";

    private OpenGalleryActivity open() {
        // The URI travels in the "uri" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenGalleryActivity.class)
                .putExtra("uri", URI);
        return Robolectric.buildActivity(OpenGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheViewerAndFinishesWhenItReturns() {
        OpenGalleryActivity activity = open();
        Intent view = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(URI, view.getDataString());
        // Still open while the viewer runs; only the returned result finishes it.
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(view, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAViewerSaysSoAndFinishes() {
        // Makes starting an activity that nothing resolves throw, which exercises the no-viewer
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        OpenGalleryActivity activity = open();
        assertEquals("Can't find gallery app", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
