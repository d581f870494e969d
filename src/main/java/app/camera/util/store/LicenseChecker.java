package app.camera.util.store;

import android.content.Context;

import app.camera.util.CameraGlobals;

/** Sets up billing with the app's licence key. */
public class LicenseChecker {
    public LicenseChecker(Context context, String licenseKey) {
        CameraGlobals.filterState = new FilterState(context, licenseKey);
    }
}
