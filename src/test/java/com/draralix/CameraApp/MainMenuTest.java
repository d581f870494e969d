/*
 * Drives MainMenu under Robolectric: the welcome dialog and what it stores, the request codes it
 * uses to open the camera (2), image (3), gradient (4) and video (6) screens, and the permission,
 * pick, crop and load flow for photos and videos. It also covers the store, the more-apps
 * fallbacks, failure toasts and the rating dialog. Started activities are read from the shadow's
 * queue, and results are fed back through receiveResult or onActivityResult. The image load runs
 * in an AsyncTask off the main thread and sets CameraGlobals.loadingImage and the shared bitmaps;
 * awaitImageLoad polls that flag.
 */
package com.draralix.CameraApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import app.camera.util.CameraGlobals;
import app.camera.util.store.FeatureFlags;

import com.draralix.CameraApp.GradientEditor.GradientEditActivity;
import com.draralix.CameraApp.store.StoreActivity;
import com.draralix.android.ColorNightVisionEffect.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * MainMenu keeps done_first_time, latest_version and preference_start_at_camera in the default
     * preferences.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private MainMenu start(boolean welcomed) {
        if (welcomed) {
            // With done_first_time set, no welcome dialog is shown, as the second start in
            // welcomeAgreeIsRememberedAndDeclineCloses checks.
            prefs.edit().putBoolean("done_first_time", true).apply();
        }
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Advancing the clock 300 ms runs work that MainMenu posts with a delay at start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return menu;
    }

    private static IntentForResult next(Activity activity, Class<?> screen, int requestCode) {
        // Takes the next activity started for a result and checks its class and request code.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for MainMenu's ImageLoadTask, which loads off the main thread. */
    private static void awaitImageLoad() throws InterruptedException {
        // The i == 0 term forces one sleep-and-idle round even if the task has not yet set
        // loadingImage. After that, the loop waits at most 200 rounds of 50 ms.
        for (int i = 0; i < 200 && (CameraGlobals.loadingImage || i == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(CameraGlobals.loadingImage);
    }

    private static Button button(View view, String text) {
        // Depth-first search by text; used to find the UCrop screen's Done button.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void welcomeAgreeIsRememberedAndDeclineCloses() {
        MainMenu menu = start(false);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        WebView text = (WebView) shadowOf(welcome).getView();
        // The welcome dialog shows welcome_text in a WebView.
        assertEquals(menu.getString(R.string.welcome_text), ((ShadowWebView) Shadow.extract(text)).getLastLoadData().data);
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(prefs.getBoolean("done_first_time", false));
        // Agreeing stores done_first_time and latest_version 1.
        assertEquals(1, prefs.getInt("latest_version", 0));

        // After the reset, a later dialog shows up only if one is created again.
        ShadowAlertDialog.reset();
        start(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        prefs.edit().clear().apply();
        menu = start(false);
        // Declining the welcome closes the menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void openCameraByButtonOrAtStart() {
        MainMenu menu = start(true);
        menu.findViewById(R.id.OpenCameraButton).performClick();
        next(menu, CameraActivity.class, 2);

        // With preference_start_at_camera set, launching the menu opens the camera with request
        // code 2 without a tap.
        prefs.edit().putBoolean("preference_start_at_camera", true).apply();
        next(start(true), CameraActivity.class, 2);
    }

    @Test
    public void photoAsksPermissionThenPicksCropsLoadsAndOpensImage() throws Exception {
        MainMenu menu = start(true);
        menu.findViewById(R.id.OpenPhotoButton).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // The photo flow asks for storage with request code 1, and granting it opens the picker
        // right away.
        assertEquals(1, shadowOf(menu).getLastRequestedPermission().requestCode);
        grantStorage();
        menu.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1, pick.requestCode);

        Bitmap photo = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 1000 by 500 PNG stands as the picked image; its file URI is returned as the picker
        // result.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        IntentForResult crop = next(menu, UCropActivity.class, UCrop.REQUEST_CROP);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // UCropActivity is run for real so its result intent carries the cropped file the menu
        // then loads.
        button(cropper.getWindow().getDecorView(), "Done").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(menu).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The waiting layout stays up until the load finishes.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.waitingLayout).getVisibility());
        awaitImageLoad();

        IntentForResult image = next(menu, ImageActivity.class, 3);
        assertTrue(image.intent.getBooleanExtra("fileFromCamera", false));
        assertEquals(View.GONE, menu.findViewById(R.id.waitingLayout).getVisibility());
        assertEquals(1000, CameraGlobals.previewBitmap.getWidth());
        assertEquals(500, CameraGlobals.previewBitmap.getHeight());
        assertEquals(640, CameraGlobals.originalBitmap.getWidth());
        // originalBitmap is fitted in 640: 1000 by 500 has ratio 2, which gives 640 by 320, while
        // previewBitmap keeps the full size.
        assertEquals(320, CameraGlobals.originalBitmap.getHeight());
        assertTrue(CameraGlobals.editedBitmap.isMutable());
        assertEquals(640, CameraGlobals.editedBitmap.getWidth());
    }

    @Test
    public void turningTheMenuWhileTheImageLoadsOpensItFromTheNewMenu() throws Exception {
        prefs.edit().putBoolean("done_first_time", true).apply();
        PausedExecutorService loader = new PausedExecutorService();
        // The paused executor holds the AsyncTask, so the load is still pending when the menu is
        // destroyed and rebuilt.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        File file = new File(app.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<MainMenu> screen = Robolectric.buildActivity(MainMenu.class).setup();
        screen.get().onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(file)));
        Bundle state = new Bundle();
        screen.pause().stop().saveInstanceState(state).destroy();
        // The menu rebuilt from the saved state shows the waiting layout and opens the image once
        // the task runs.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup(state).get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.waitingLayout).getVisibility());

        loader.runAll();
        awaitImageLoad();
        assertEquals(View.GONE, menu.findViewById(R.id.waitingLayout).getVisibility());
        next(menu, ImageActivity.class, 3);
    }

    @Test
    public void pickWithoutDataOrUnloadableImageShowsToast() throws Exception {
        MainMenu menu = start(true);
        String cannot = menu.getString(R.string.toast_cannot_retrieve_selected_image);
        // A pick result with no data shows the toast at once.
        menu.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals(cannot, toast());

        ShadowToast.reset();
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"));
        // A crop result pointing at a file that does not exist fails in the load and shows the
        // same toast, with no screen opened.
        menu.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, missing));
        awaitImageLoad();
        assertEquals(cannot, toast());
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
    }

    @Test
    public void noPickerAppShowsToast() {
        // With checkActivities on, starting an intent that no activity resolves throws, which the
        // menu turns into a toast.
        shadowOf(app).checkActivities(true);
        grantStorage();
        MainMenu menu = start(true);
        menu.findViewById(R.id.OpenPhotoButton).performClick();
        assertEquals("Please install an image picker app", toast());
    }

    @Test
    public void videoAsksPermissionThenPicksAndPlays() {
        MainMenu menu = start(true);
        menu.findViewById(R.id.OpenVideoButton).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        // The video flow asks for storage with request code 1's counterpart through the platform's
        // permission request intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(menu).getNextStartedActivityForResult().intent.getAction());

        // Allowing opens no picker: the user taps Open Video again.
        grantStorage();
        menu.onRequestPermissionsResult(shadowOf(menu).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        menu.findViewById(R.id.OpenVideoButton).performClick();
        IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        // The video picker uses request code 5, and its result opens VideoActivity with code 6 and
        // the URI as a string extra.
        assertEquals(5, pick.requestCode);
        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        IntentForResult play = next(menu, VideoActivity.class, 6);
        assertEquals(video.toString(), play.intent.getStringExtra("videoUri"));

        // A picker answer that carries no video opens nothing.
        menu.onActivityResult(5, Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
    }

    @Test
    public void storeListsTheProductsMainMenuRegisters() {
        FeatureFlags.getInstance().products.clear();
        MainMenu menu = start(true);
        menu.findViewById(R.id.OpenStoreButton).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(StoreActivity.class, open).setup();
        // MainMenu registers four products on start, and the store lists exactly those.
        assertEquals(4, StoreActivity.adapter.getCount());
    }

    @Test
    public void moreAppsOpensStoreThenWebThenToast() {
        shadowOf(app).checkActivities(true);
        MainMenu menu = start(true);
        View moreApps = menu.findViewById(R.id.MoreApps);
        moreApps.performClick();
        // Neither the market intent nor the web fallback resolves, so the toast shows.
        assertEquals("Can not open Google play", toast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=demo+studio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Once a browser resolves the web URL, the https fallback is started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        moreApps.performClick();
        assertEquals("https", shadowOf(menu).getNextStartedActivity().getData().getScheme());

        // With checking off, the market intent is accepted first.
        shadowOf(app).checkActivities(false);
        moreApps.performClick();
        assertEquals("market", shadowOf(menu).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void failedScreensShowTheirToast() {
        MainMenu menu = start(true);
        // Result 99 from the camera, image and video screens (codes 2, 3 and 6) shows each
        // screen's own failure toast.
        menu.onActivityResult(2, 99, null);
        assertEquals(menu.getString(R.string.failed_to_open_camera), toast());
        menu.onActivityResult(3, 99, null);
        assertEquals(menu.getString(R.string.failed_to_open_image), toast());
        menu.onActivityResult(6, 99, null);
        assertEquals(menu.getString(R.string.failed_to_open_video), toast());
    }

    @Test
    public void returnsFromScreensShowTheRatingDialog() {
        MainMenu menu = start(true);
        for (int i = 0; i < 10; i++) {
            // i % 3 cycles the codes 2, 3, 4; ten returns do not yet bring up the rating dialog.
            menu.onActivityResult(2 + i % 3, Activity.RESULT_CANCELED, null);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The eleventh return shows it.
        menu.onActivityResult(4, Activity.RESULT_CANCELED, null);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.rate_title), shadowOf(rate).getTitle().toString());
        // Agreeing to rate opens a market URI.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market", shadowOf(menu).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void gradientOptionOpensTheEditor() {
        MainMenu menu = start(true);
        // Option 4 opens the gradient editor with request code 4.
        menu.startOption(4);
        next(menu, GradientEditActivity.class, 4);
    }
}
