/*
 * Opens the URI passed in the "uri" extra in a viewer activity and stays behind only to close
 * itself when that viewer returns. The first attempt starts ACTION_VIEW directly. If that throws,
 * the intent is resolved against the package manager and started again under a second request
 * code. When nothing can handle it, a toast is shown and the activity finishes.
 */
package com.draralix.CameraApp.cameralib;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.util.store.FinishCallback;
import app.camera.util.store.LogTags;

import app.analytics.core.Analytics;

public class OpenGalleryActivity extends AppCompatActivity {
    static final int GALLERY_REQUEST_ACTION_VIEW = 1;
    static final int GALLERY_REQUEST_ACTION_VIEW_2 = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for both request codes end here; finish only runs once LogTags.checkFeature
        // invokes the callback.
        LogTags.checkFeature("Gallery", new FinishCallback() {
            @Override
            public void onFinished() {
                finish();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the "uri" extra; it is parsed before either launch attempt.
        Uri uri = Uri.parse(getIntent().getExtras().getString("uri"));
        boolean success = false;
        try {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), GALLERY_REQUEST_ACTION_VIEW);
            success = true;
        } catch(Exception e) {
        }

        if(!success) {
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            ComponentName c = null;
            try {
                c = intent.resolveActivity(getPackageManager());
            } catch (Exception e) {
                Analytics.logException(e);
                finish();
            }
            // A null component means no installed activity handles the URI.
            if (c != null) {
                try {
                    startActivityForResult(intent, GALLERY_REQUEST_ACTION_VIEW_2);
                } catch (SecurityException e) {
                    Analytics.logException(e);
                    finish();
                }
            } else {
                Toast.makeText(this, "Can't find gallery app",
                        Toast.LENGTH_LONG).show();
                finish();
            }


        }

    }



}
