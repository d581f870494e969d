package com.yalantis.ucrop;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for uCrop (an AAR not reachable here): the intent keys and request code the app
 * starts UCropActivity with, and the reader of its result.
 */
public class UCrop {
    public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    public static final int REQUEST_CROP = 69;

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {
        public static final String EXTRA_FREE_STYLE_CROP = "com.yalantis.ucrop.FreeStyleCrop";
    }
}
