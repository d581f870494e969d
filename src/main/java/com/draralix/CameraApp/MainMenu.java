/*
 * Runs the app's start screen: on creation it sets up analytics, preferences, purchasable
 * products, licensing and ads, then turns button presses into activities started for a result.
 * Each flow is keyed by a request code. An image pick goes through a UCrop crop, then
 * ImageLoadTask fills the shared CameraGlobals bitmaps off the main thread and opens
 * ImageActivity; a video pick opens VideoActivity. The static current field lets a finishing load
 * report to whichever menu instance is alive, and CameraGlobals.loadingImage carries the waiting
 * overlay's state across recreation. On resume, a delayed check shows a welcome dialog until the
 * done_first_time preference exists, and after that it records the installed version code.
 */
package com.draralix.CameraApp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.analytics.core.Analytics;
import app.camera.util.CameraGlobals;
import app.camera.util.FirstRunDialogListener;
import app.camera.util.AppInfo;
import app.camera.util.AppUtils;
import app.camera.util.ExitDialogListener;
import app.camera.util.DefaultSettings;
import app.camera.util.UriBitmapLoader;
import app.camera.util.base.CameraBaseActivity;
import app.camera.util.store.ActionCallback;
import app.camera.util.store.ConnectivityCallback;
import app.camera.util.store.FeatureFlags;
import app.camera.util.store.LogTags;
import app.camera.util.store.LicenseChecker;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.draralix.CameraApp.GradientEditor.GradientEditActivity;
import com.draralix.CameraApp.store.StoreActivity;
import com.draralix.android.ColorNightVisionEffect.R;

import java.io.File;

public class MainMenu extends Activity {

    /**
     * Set to 0 in the static block below, the startOption value that starts the camera flow.
     */
    public static final int defaultOption;

    /**
     * Built on the first delayed resume check that finds no done_first_time preference, then kept
     * so later resumes show the same dialog instead of building a new one.
     */
    public AlertDialog welcomeDialog = null;
    /**
     * Set once both picker intents fail to start. While it is true, editPhotoOnClick makes no
     * further attempt and only shows the toast.
     */
    public boolean imagePickerMissing = false;
    /** The menu on screen, which a running image load reports to. */
    public static MainMenu current;

    static {
        defaultOption = 0;
    }


    /**
     * Dispatches on option: 0 camera, 1 photo pick, 2 video pick, 4 gradient editor; any other
     * value does nothing. The picker cases hand their start to LogTags.trackScreen as a callback,
     * while the camera and gradient editor start directly with request codes 2 and 4, which
     * onActivityResult checks.
     */
    public void startOption(int option) {
        if (option == 2) {
            LogTags.trackScreen("Video act", new ActionCallback() {
                @Override
                public void onAction() {
                    editVideoOnClick(null);
                }
            });

        } else if (option == 0) {
            Analytics.logEvent("Activity", "Camera");
            Intent cameraIntent = new Intent(this, CameraActivity.class);
            startActivityForResult(cameraIntent, 2);
            LogTags.trackScreen("Camera act", null);
        } else if (option == 1) {
            LogTags.trackScreen("Photo act", new ActionCallback() {
                @Override
                public void onAction() {
                    editPhotoOnClick(null);
                }
            });
        } else if (option == 4) {
            Analytics.logEvent("Activity", "GradientEdit");
            Intent cameraIntent = new Intent(this, GradientEditActivity.class);
            startActivityForResult(cameraIntent, 4);
            LogTags.trackScreen("GradientEdit", null);
        }
    }

    /**
     * Starts the video flow only when write-storage permission is already granted; otherwise it
     * asks for it with request code 2 and starts nothing.
     */
    public void clickedVideo(View view) {
        Analytics.logEvent("LastClick", "OpenVideoButton");
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            AppUtils.requestStoragePermission(MainMenu.this, 2);

        } else {
            startOption(2);
        }

    }

    /**
     * Tries ACTION_GET_CONTENT first and falls back to ACTION_PICK on the MediaStore images
     * collection. Both use request code 1, so onActivityResult handles either result the same way.
     */
    public void editPhotoOnClick(View view) {

        if (!imagePickerMissing) {
            try {

                Analytics.logEvent("Activity", "ACTION_GET_CONTENT");
                Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentIntent.setType("image/*");
                contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(contentIntent, 1);

            } catch (Exception e1) {

                try {
                    Analytics.logEvent("Activity", "EXTERNAL_CONTENT_URI");
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent, 1);

                } catch (Exception e2) {
                    Analytics.logEvent("Activity", "Main e");

                    // Built only so the double failure can be logged; it is never thrown.
                    ActivityNotFoundException e3 = new ActivityNotFoundException("ActivityNotFoundException thrown twice");
                    // Failures inside logging are swallowed so that the flag below is still set
                    // and the toast still shows.
                    try {
                        Analytics.logError("e2");
                        Analytics.logException(e3);
                    } catch (Exception e) {
                    }
                    imagePickerMissing = true;

                }

            }
        }
        // Checked after the attempts, so the toast appears on the call that failed and on every
        // later call.
        if (imagePickerMissing) {
            Analytics.logEvent("Activity", "Main p");

            Toast.makeText(this, "Please install an image picker app",
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Lets the user select a video and then continues in onActivityResult.
     *
     * @param v View
     */
    public void editVideoOnClick(View v) {
        // Same two-step fallback as editPhotoOnClick, with a video MIME type and EXTRA_LOCAL_ONLY.
        // Request code 5 routes the chosen item to VideoActivity in onActivityResult.
        try {
            Analytics.logEvent("Activity", "ACTION_GET_CONTENT");
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentIntent.setType("video/*");
            startActivityForResult(contentIntent, 5);

        } catch (Exception e1) {
            try {
                Analytics.logEvent("Activity", "EXTERNAL_CONTENT_URI");
                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                pickIntent.setType("video/*");
                startActivityForResult(pickIntent, 5);

            } catch (Exception e2) {
                Analytics.logEvent("Activity", "Main e");

                ActivityNotFoundException e3 = new ActivityNotFoundException("ActivityNotFoundException thrown twice");
                try {
                    Analytics.logError("e2");
                    Analytics.logException(e3);
                } catch (Exception e) {
                }
                imagePickerMissing = true;


            }

        }

        // The flag is shared with editPhotoOnClick, so a failure here is reported through the same
        // toast.
        if (imagePickerMissing) {
            Analytics.logEvent("Activity", "Main p");

            Toast.makeText(this, "Please install an image picker app",
                    Toast.LENGTH_LONG).show();
        }

    }


    // Request codes: 1 image pick, 2 camera, 3 image editor, 4 gradient editor,
    // 5 video pick, 6 video editor; result code 99 means the activity failed to open.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Analytics.logEvent("Activity", "Main re");


        // A failed open only adds a toast; the checks below still run for the same request code.
        if (resultCode == CameraBaseActivity.RESULT_OPEN_FAILED) {
            if (requestCode == 2) {
                Toast.makeText(this, R.string.failed_to_open_camera, Toast.LENGTH_LONG).show();

            } else if (requestCode == 3) {
                Toast.makeText(this, R.string.failed_to_open_image, Toast.LENGTH_LONG).show();


            } else if (requestCode == 6) {
                Toast.makeText(this, R.string.failed_to_open_video, Toast.LENGTH_LONG).show();

            }


        }


        // The three global bitmaps are recycled before the crop starts, since ImageLoadTask
        // replaces all of them once the crop returns.
        if (requestCode == 1 && resultCode == RESULT_OK
                && data != null) {
            AppUtils.recycleBitmap(CameraGlobals.originalBitmap);
            AppUtils.recycleBitmap(CameraGlobals.previewBitmap);
            AppUtils.recycleBitmap(CameraGlobals.editedBitmap);

            final Uri selectedImage = data.getData();


            if (selectedImage != null) {
                // A fixed cache file name means each crop overwrites the previous output.
                final Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.jpg"));

                Intent intent = new Intent();

                Bundle b = new Bundle();
                b.putParcelable(UCrop.EXTRA_INPUT_URI, selectedImage);
                b.putParcelable(UCrop.EXTRA_OUTPUT_URI, destinationUri);

                Bundle options = new Bundle();
                // Free-style crop lets the user drag the crop frame to any aspect ratio.
                options.putBoolean(UCrop.Options.EXTRA_FREE_STYLE_CROP, true);
                b.putAll(options);
                intent.setClass(MainMenu.this, UCropActivity.class);
                intent.putExtras(b);


                // UCrop.REQUEST_CROP brings the cropped result back to the branch that starts
                // ImageLoadTask.
                startActivityForResult(intent, UCrop.REQUEST_CROP);

            } else {
                Toast.makeText(MainMenu.this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 5 && resultCode == RESULT_OK
                && null != data && data.getData() != null) {

            // The picked uri travels as a string under "videoUri", the key VideoActivity parses.
            // Request code 6 lets a failed open show the video toast above.
            Intent intent = new Intent(MainMenu.this, VideoActivity.class);
            Bundle b = new Bundle();
            b.putString("videoUri", data.getData().toString());
            intent.putExtras(b);
            startActivityForResult(intent, 6);

        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // UCrop.getOutput reads the output uri back from the result intent; here it is the
            // cache file set as EXTRA_OUTPUT_URI.
            final Uri resultUri = UCrop.getOutput(data);


            ImageLoadTask ImageLoadTask = new ImageLoadTask();

            // Decoding runs off the main thread, so the waiting overlay shown in onPreExecute can
            // be drawn meanwhile.
            ImageLoadTask.execute(resultUri);
        } else if ((requestCode == 2 || requestCode == 3 || requestCode == 4)
                && !AppUtils.showRatingDialog(this, 12)) {
            // Reached for camera, image editor and gradient editor returns only when
            // showRatingDialog(this, 12) returns false. For example, a camera return with request
            // code 2 is tracked as "ActResult 2".
            String screenName = "ActResult " + requestCode;
            LogTags.trackScreen(screenName, null);
        }

    }


    /**
     * Fills three shared bitmaps: previewBitmap is the decoded image mirrored left to right,
     * originalBitmap is that image passed through scaleBitmapKeepRatio with bounds 640 by 640, and
     * editedBitmap is a mutable copy of originalBitmap.
     */
    public class ImageLoadTask extends AsyncTask<Uri, Void, Integer> {
        @Override
        public void onPreExecute() {
            // Runs on the main thread before the background work. Setting loadingImage lets
            // onRestoreInstanceState show the overlay again if the menu is recreated mid-load.
            findViewById(R.id.waitingLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.waitingLayout).invalidate();
            CameraGlobals.loadingImage = true;
        }

        @Override
        public Integer doInBackground(Uri... uris) {
            final int RESULT_ERROR = 0;

            try {

                CameraGlobals.previewBitmap = new UriBitmapLoader(uris[0], getContentResolver()).load();
                Analytics.logValue("Image Width", CameraGlobals.previewBitmap.getWidth());
                Analytics.logValue("Image Height", CameraGlobals.previewBitmap.getHeight());

                // mirror horizontally
                Matrix matrix = new Matrix();
                // preScale(-1, 1) negates x. In a 100-pixel-wide image, column 0 ends up at column
                // 99, and createBitmap shifts the flipped result back into view.
                matrix.preScale(-1, 1);

                int width = CameraGlobals.previewBitmap.getWidth();
                int height = CameraGlobals.previewBitmap.getHeight();

                // Filtering is off, since a pure mirror maps each pixel exactly onto another.
                CameraGlobals.previewBitmap = Bitmap.createBitmap(CameraGlobals.previewBitmap, 0, 0, width, height, matrix, false);

                CameraGlobals.originalBitmap = AppUtils.scaleBitmapKeepRatio(CameraGlobals.previewBitmap, 640, 640);

                // The true flag makes the copy mutable, so edits to editedBitmap leave
                // originalBitmap untouched.
                CameraGlobals.editedBitmap = CameraGlobals.originalBitmap.copy(CameraGlobals.originalBitmap.getConfig(), true);
            } catch (Exception e) {


                // On failure previewBitmap is recycled and set to null, so onPostExecute can tell
                // failure apart from success.
                if (CameraGlobals.previewBitmap != null) {
                    if (!CameraGlobals.previewBitmap.isRecycled()) {
                        CameraGlobals.previewBitmap.recycle();
                    }
                    CameraGlobals.previewBitmap = null;
                }
                try {
                    Analytics.logError("Failed to load image");
                    Analytics.logException(e);
                } catch (Exception ee) {
                }
                // Both paths return RESULT_ERROR; the outcome is read from
                // CameraGlobals.previewBitmap, not from the returned value.
                return RESULT_ERROR;
            }
            return RESULT_ERROR;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Cleared before the menu check, so a later recreation does not bring back the overlay
            // even when no menu is left to hide it.
            CameraGlobals.loadingImage = false;
            // A menu recreated while the image loaded, as when the screen turns, takes over from
            // the one that started the load; with none left, nothing is shown.
            final MainMenu menu = current;
            if (menu == null) return;
            menu.findViewById(R.id.waitingLayout).setVisibility(View.GONE);


            // previewBitmap is null when doInBackground failed. A recycled bitmap is treated as a
            // failure as well.
            if (CameraGlobals.previewBitmap == null) {
                Toast.makeText(menu, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_LONG).show();
                Analytics.logException(new Exception("Bitmap is null 2"));


            } else if (CameraGlobals.previewBitmap.isRecycled()) {
                Toast.makeText(menu, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_LONG).show();
                Analytics.logException(new Exception("Bitmap is recycled"));

            } else {

                Analytics.logEvent("Activity", "Photo");
                Intent imageIntent = new Intent(menu, ImageActivity.class);

                // The "fileFromCamera" extra is set to true, and request code 3 lets a failed open
                // show the image toast in onActivityResult.
                imageIntent.putExtra("fileFromCamera", true);
                menu.startActivityForResult(imageIntent, 3);
            }

        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, so an ImageLoadTask started by an earlier instance reports to this one.
        current = this;

        // The returned string is discarded.
        getResources().getString(R.string.license_key);
        AppInfo.appName = getResources().getString(R.string.app_name);
        try {
            // If the package lookup fails, versionName keeps its previous value.
            CameraGlobals.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        CameraGlobals.storeIntro = getResources().getString(R.string.store_intro);


        // Firebase is initialised before FirebaseAnalytics.getInstance is called on the next line.
        FirebaseApp.initializeApp(this);

        Analytics.firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // remove title and status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Android requires window features to be requested before setContentView, which comes
        // later in this method.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppUtils.limitFontScale(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // These preference values are written on every launch and overwrite whatever was stored
        // before; apply saves them asynchronously.
        editor.putBoolean("preference_show_toasts", true);

        editor.putBoolean("preference_thumbnail_animation", true);

        editor.putBoolean("preference_location", false);
        editor.putString("preference_preview_size", "preference_preview_size_display");


        editor.apply();

        // Products are registered before the ad thread starts, and that thread checks
        // "full.version" through the same FeatureFlags instance.
        FeatureFlags.getInstance().addProduct(this, "histogram.tiles", R.string.purchase_hist_tiles, 4, R.drawable.ic_grids, 0);
        FeatureFlags.getInstance().addProduct(this, "remove.ads", R.string.remove_ads_title, 4, R.drawable.ic_remove_ads, 0);

        FeatureFlags.getInstance().addProduct(this, "advanced.camera.options", R.string.advanced_camera, 4, R.drawable.ic_advanced_camera, 0);
        FeatureFlags.getInstance().addProduct(this, "full.version", R.string.buy_all_title, 0, R.drawable.ic_full_moon, 0);


        CameraGlobals.licenseChecker = new LicenseChecker(this, getResources().getString(R.string.license_key));

        // Set up ad ids, the ads SDK and the connectivity callback off the main thread
        Thread thread = new Thread() {
            @Override
            public void run() {
                // All ad setup is skipped when "full.version" is purchased. The ad ids are still
                // copied into LogTags either way.
                Context context = MainMenu.this;

                String interstitialAdId = getString(R.string.interstitial_ad_imageView);
                String videoAdId = getString(R.string.video_ad_id);
                String bannerCameraId = getString(R.string.banner_ad_cameraView);
                String bannerImageId = getString(R.string.banner_ad_imageView);


                String oldVideoAdId = LogTags.videoAdId;
                Analytics.logEvent("Activity", "Main c");
                LogTags.videoAdId = videoAdId;
                LogTags.bannerCameraId = bannerCameraId;
                LogTags.bannerImageId = bannerImageId;


                if (!FeatureFlags.getInstance().isPurchased("full.version")) {
                    LogTags.context = context;

                    MobileAds.initialize(context);

                    // No network callback is registered when LogTags.callbackRegistered is already
                    // true. The callback receives the interstitial ad id.
                    if (!LogTags.callbackRegistered) {
                        final ConnectivityManager connectivityManager = (ConnectivityManager) LogTags.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        try {
                            // NoClassDefFoundError is swallowed silently, while any other
                            // exception is logged.
                            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityCallback(interstitialAdId));
                        } catch (NoClassDefFoundError e) {
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                }
            }
        };
        thread.start();


        // Display metrics are loaded before the layout is set.
        AppUtils.loadDisplayMetrics(this);

        setContentView(R.layout.activity_main_camerapp);

        findViewById(R.id.OpenCameraButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent("LastClick", "OpenCameraButton");
                startOption(0);
            }
        });

        findViewById(R.id.MoreApps).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent("LastClick", "MoreAppsButton");

                try {
                    // Tries the store app's search first, falls back to the web page when no
                    // activity handles it, and shows a toast if that fails too.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://search?q=pub:demo+studio"));
                    MainMenu.this.startActivity(intent);

                } catch (ActivityNotFoundException e1) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/developer?id=demo+studio"));
                        MainMenu.this.startActivity(intent);

                    } catch (Exception e) {

                        Toast.makeText(MainMenu.this, "Can not open Google play",
                                Toast.LENGTH_LONG).show();

                    }


                }

            }
        });

        findViewById(R.id.OpenPhotoButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent("LastClick", "OpenPhotoButton");
                int permissionCheck = ContextCompat.checkSelfPermission(MainMenu.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Request code 1 matches onRequestPermissionsResult, which starts the photo picker
                // once the permission is granted.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.requestStoragePermission(MainMenu.this, 1);

                } else {
                    startOption(1);
                }

            }
        });

        findViewById(R.id.OpenStoreButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent("LastClick", "OpenStoreButton");
                Analytics.logEvent("Activity", "Store");

                Intent intent = new Intent(MainMenu.this, StoreActivity.class);
                startActivity(intent);

            }
        });


        int numberToSwitch = 14;

        DefaultSettings defaultSettings = new DefaultSettings(null);
        // The return value is ignored here, and numberToSwitch is 14 as opposed to 12 in
        // onActivityResult. The DefaultSettings instance above is not used afterwards.
        AppUtils.showRatingDialog(this, numberToSwitch);


        // Defaults to false. When true, the menu opens the camera at once with request code 2, as
        // startOption(0) does but without the screen tracking.
        boolean startAtCamera = sharedPreferences.getBoolean("preference_start_at_camera", false);

        if (startAtCamera) {

            Analytics.logEvent("Activity", "Camera");
            Intent cameraIntent = new Intent(this, CameraActivity.class);
            startActivityForResult(cameraIntent, 2);
        }

    }


    public void openFacebook(View view) {
    }

    public void openAdMobHelper(View view) {
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and only the first grant result is checked. An empty
        // array from a cancelled request is excluded by the length test.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startOption(1);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated layout starts from its default visibility, so the shared flag restores the
        // overlay for a load still running.
        findViewById(R.id.waitingLayout).setVisibility(CameraGlobals.loadingImage ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();

        Analytics.logEvent("Activity", "Main r");


        // first launch shows the welcome dialog, later launches store the version code
        new Handler().postDelayed(
                new Runnable() {
                    // Runs 200 ms after resume on the main thread's handler.
                    public void run() {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainMenu.this);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        // done_first_time is assumed to be set by FirstRunDialogListener through the editor
                        // passed to it; until then the dialog returns on every resume.
                        if (sharedPreferences.contains("done_first_time")) {
                            saveVersionCode();
                        } else {
                            // Reuses the dialog built on an earlier resume rather than building a
                            // second one.
                            if (MainMenu.this.welcomeDialog != null) {
                                try {
                                    MainMenu.this.welcomeDialog.show();
                                } catch (Exception e2) {
                                    Analytics.logException(e2);
                                }
                            } else {


                                    String welcomeMsg = getString(R.string.welcome_text);


                                    // An empty welcome text shows nothing, and this method writes
                                    // no preference, so the check repeats on the next resume.
                                    if (welcomeMsg.length() > 0) {

                                        try {

                                            WebView wv = new WebView(MainMenu.this);
                                            // The text is loaded as HTML into a WebView that
                                            // serves as the dialog's content.
                                            wv.loadData(welcomeMsg, "text/html", "utf-8");

                                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper
                                                    (MainMenu.this, R.style.DialogStyle));
                                            builder.setTitle(R.string.app_name);
                                            // Add the buttons
                                            builder.setView(wv);
                                            // Agree goes to FirstRunDialogListener, which receives
                                            // this editor; Decline goes to ExitDialogListener.
                                            builder.setPositiveButton("Agree", new FirstRunDialogListener(MainMenu.this, editor));

                                            builder.setNegativeButton("Decline", new ExitDialogListener(MainMenu.this));

                                            MainMenu.this.welcomeDialog = builder.create();
                                            try {
                                                MainMenu.this.welcomeDialog.show();
                                            } catch (Exception e2) {
                                                Analytics.logException(e2);
                                            }


                                        } catch (Exception e) {

                                        }

                                    }

                            }
                        }
                    }
                }, 200);

    }

    /**
     * Reads the installed versionCode, with -1 standing for a failed lookup. Only a successful
     * lookup stores it under "latest_version".
     */
    public final void saveVersionCode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainMenu.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();


        int oldVersionCode;
        int newVersionCode = -1;
        try {
            PackageInfo pInfo = MainMenu.this.getPackageManager().getPackageInfo(MainMenu.this.getPackageName(), 0);
            newVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        if (newVersionCode != -1) {

            oldVersionCode = sharedPreferences.getInt("latest_version", 0);
            //Save the current version in case new version is installed
            editor.putInt("latest_version", newVersionCode);
            editor.apply();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears current only when it still points here, so destroying an older instance after a
        // newer one has taken over leaves the newer reference in place.
        if (current == this) current = null;
    }

}
