/*
 * Test helpers that make the sandbox look like a phone with a flash and the camera permission.
 * They also read the torch state, drain the main looper and perform a single-step horizontal drag.
 */
package com.SoltaVia.FlashLightSuper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.SoltaVia.common.util.InterstitialAds;
import com.google.android.gms.ads.AdRequest;

import java.lang.reflect.Field;

import net.prirovik.lockscreen.LockScreenSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, played as a phone would: media that plays, a camera with a flash, the camera
 * permission granted, a finger on the screen. Media must be known before the application is
 * created, so callers load the application lazily. The app's statics outlive a test in
 * Robolectric's sandbox, so they start over here as in a new process.
 */
class Phone {
    /**
     * Resets static state as a new process would, then returns the lazily created application. It
     * throws if any reflected field has been renamed.
     */
    static FlashLightApplication start() throws Exception {
        if (FlashLightApplication.application != null) {
            FlashLightApplication.application.pauseFlash();
        }
        // These are private statics, so they are reached by reflection and set to null.
        for (Field field : new Field[]{FlashSettings.class.getDeclaredField("instance"),
                LockScreenSettings.class.getDeclaredField("instance"), InterstitialAds.class.getDeclaredField("readyAd")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        MainActivity.sessionStarted = false;
        InterstitialAds.adOpened = InterstitialAds.shownOnce = InterstitialAds.altLoading = false;
        // Every ad load answers "no fill" unless a test sets this later.
        AdRequest.fill = false;

        // Every data source gets a length of 100 ms and no preparation delay. This must come
        // before getApplication, which creates the application and its players on first use.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        FlashLightApplication app = (FlashLightApplication) RuntimeEnvironment.getApplication();
        // These are the defaults; a test can override them before calling launch.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return app;
    }

    /**
     * Reads the flash mode of the application's current camera. It fails if the camera has been
     * released, which sets app.camera to null.
     */
    static boolean torch(FlashLightApplication app) {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(app.camera.getParameters().getFlashMode());
    }

    /**
     * Runs only the tasks that are due now. Delayed work needs the clock advanced, as with
     * idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down event at x = 100 and one move to 100 + dx, both at the same time and with no up
     * event. For example, drag(view, 40) moves to x = 140.
     */
    static void drag(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        idle();
    }
}
