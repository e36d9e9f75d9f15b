/*
 * Robolectric tests that drive MainActivity through its lifecycle, button clicks, wheel drags and
 * system broadcasts. They check the torch, the stored settings, which views are visible, which
 * sounds played and how the ads behave. Before each test, Phone.start clears the static state and
 * grants a camera with a flash. Tests that change the phone, such as removing the flash feature,
 * denying the permission or setting AdRequest.fill, must do so before launch so the new activity
 * sees the change when it is created. launch builds the activity, gives it window focus and drains
 * the main looper.
 */
package com.SoltaVia.FlashLightSuper;

import static com.SoltaVia.FlashLightSuper.Phone.drag;
import static com.SoltaVia.FlashLightSuper.Phone.idle;
import static com.SoltaVia.FlashLightSuper.Phone.torch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.SoltaVia.common.ui.HorizontalWheel;
import com.SoltaVia.common.util.InterstitialAds;
import com.google.android.gms.ads.AdRequest;

import java.time.Duration;
import java.util.Collections;
import java.util.TimerTask;

import net.prirovik.lockscreen.LockScreenSettings;
import net.prirovik.lockscreen.LockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    /**
     * The application that Phone.start returns; tests read its camera, sounds, wake lock and SOS
     * counters directly.
     */
    private FlashLightApplication app;
    /**
     * Kept so that a test can recreate the activity or step it through pause, stop, restart and
     * resume.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Replaced after recreate, so that click and visible look up views in the current instance.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Phone.start();
    }

    /**
     * setup takes the activity through create, start and resume and makes it visible; the final
     * idle runs work posted during startup, such as the ad answers from the AdRequest stub.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        idle();
    }

    /**
     * The idle lets any work the click posts to the main looper finish before the caller asserts.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The media last 100 ms (see Phone.start), and idle never advances the clock, so a sound that
     * started is still STARTED when this is checked.
     */
    private boolean played(MediaPlayer sound) {
        return shadowOf(sound).getState() == ShadowMediaPlayer.State.STARTED;
    }

    /**
     * The light comes on at launch by itself. A non-classic theme stored before launch selects the
     * Christmas view and checks its switch. With no ad fill, the loading overlay stays hidden.
     */
    @Test
    public void launchLightsTheTorchInTheStoredTheme() {
        FlashSettings.getInstance(app).setClassicTheme(false);
        launch();

        assertTrue(torch(app));
        assertTrue(FlashSettings.getInstance(app).isFlashOn());
        assertTrue(((ToggleButton) activity.findViewById(R.id.tbSwitchChristmas)).isChecked());
        assertTrue(visible(R.id.main_view_christmas));
        assertFalse(visible(R.id.main_view_classic));
        assertFalse(visible(R.id.fullscreen_load_ad_view));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.contains("Application Launched.")));
    }

    /**
     * Without the flash feature the activity reports no camera and shows a white screen as the
     * light, and the switch hides it again.
     */
    @Test
    public void whiteScreenStandsInWithoutATorch() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        launch();
        assertFalse(app.cameraAvailable);
        assertTrue(visible(R.id.flWhite));

        click(R.id.tbSwitchChristmas);
        assertFalse(visible(R.id.flWhite));
        assertFalse(FlashSettings.getInstance(app).isFlashOn());
    }

    /**
     * A recreated activity still shows the white light and its switch still works. The old
     * activity's Timer must have been cancelled, because java.util.Timer.schedule throws
     * IllegalStateException once it has been cancelled.
     */
    @Test
    public void recreatedScreenKeepsTheLightAndItsControlsAndDropsTheOldTimer() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        launch();
        MainActivity old = activity;
        activity = controller.recreate().get();
        idle();
        assertTrue(visible(R.id.flWhite));
        click(R.id.tbSwitch);
        assertFalse(visible(R.id.flWhite));
        assertThrows(IllegalStateException.class, () -> old.refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /**
     * The light is already on after launch, so the first click turns it off and plays soundOff,
     * and the second click turns it back on.
     */
    @Test
    public void classicSwitchTogglesTheLightWithItsSounds() {
        launch();
        click(R.id.tbSwitch);
        assertFalse(torch(app));
        assertFalse(((ToggleButton) activity.findViewById(R.id.tbSwitch)).isChecked());
        assertTrue(played(app.soundOff));

        click(R.id.tbSwitch);
        assertTrue(torch(app));
        assertTrue(FlashSettings.getInstance(app).isFlashOn());
    }

    /**
     * With the camera permission denied, launch asks with request code 1 and a switch click asks
     * with code 2. The stored flag stays on until the answer arrives, and then it is cleared.
     */
    @Test
    public void classicSwitchAsksForTheCameraFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        launch();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        click(R.id.tbSwitch);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(FlashSettings.getInstance(app).isFlashOn());
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(FlashSettings.getInstance(app).isFlashOn());

        click(R.id.tbSwitch);
        // A denial leaves the flag off and unchecks the switch. After that, pause and resume must
        // not ask again: the last request stays the same object.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(FlashSettings.getInstance(app).isFlashOn());
        assertFalse(((ToggleButton) activity.findViewById(R.id.tbSwitch)).isChecked());

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        controller.pause().resume();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * The Christmas switch turns the light off and then on again, and the second click plays
     * soundOn.
     */
    @Test
    public void christmasSwitchTogglesTheLight() {
        launch();
        click(R.id.tbSwitchChristmas);
        assertFalse(torch(app));
        click(R.id.tbSwitchChristmas);
        assertTrue(torch(app));
        assertTrue(played(app.soundOn));
    }

    /**
     * A 40 px drag plays only the tick sound, while a 2000 px drag reaches the edge and plays the
     * edge sound. Once the sound switch is off, the classic switch plays no soundOff.
     */
    @Test
    public void soundSwitchTurnsTheClicksOnAndOff() {
        launch();
        HorizontalWheel wheel = activity.findViewById(R.id.hwWheel);
        drag(wheel, 40);
        assertTrue(played(app.volumeTickSound));
        assertFalse(played(app.volumeEdgeSound));
        drag(wheel, 2000);
        assertTrue(played(app.volumeEdgeSound));

        click(R.id.soundSwitch);
        assertFalse(FlashSettings.getInstance(app).isSoundOn());
        click(R.id.tbSwitch);
        assertFalse(played(app.soundOff));
    }

    /**
     * The theme switch stores the non-classic theme, swaps the two views and loads ic_bg_christmas
     * into the background.
     */
    @Test
    public void themeSwitchSwapsTheViewsAndBackground() {
        launch();
        assertTrue(visible(R.id.main_view_classic));
        click(R.id.themeSwitch);
        assertFalse(FlashSettings.getInstance(app).isClassicTheme());
        assertFalse(visible(R.id.main_view_classic));
        assertTrue(visible(R.id.main_view_christmas));
        ImageView background = activity.findViewById(R.id.main_bg_image_view);
        assertEquals(R.mipmap.ic_bg_christmas, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /**
     * Each drag starts a new touch at x = 100, so its offset is measured from there.
     */
    @Test
    public void eitherWheelMovesBothWheelsAndCursors() {
        launch();
        HorizontalWheel wheel = activity.findViewById(R.id.hwWheel);
        HorizontalWheel christmasWheel = activity.findViewById(R.id.hwWheelChristmas);
        drag(wheel, 40);
        // A 40 px drag is expected to give 10/300 on both wheels and in the stored settings.
        float percent = 10 / 300f;
        assertEquals(percent, wheel.getVolumePercent(), 0);
        assertEquals(percent, christmasWheel.getVolumePercent(), 0);
        assertEquals(percent, FlashSettings.getInstance(app).getVolumePercent(), 0);
        View frame = activity.findViewById(R.id.flSOSVolume);
        float left = activity.getResources().getDimension(R.dimen.sos_frame_padding_left);
        float right = activity.getResources().getDimension(R.dimen.sos_frame_padding_right);
        // The cursor sits at the left padding plus the width between the paddings times the
        // percent, with each part truncated to int. For example, a frame 100 px wide with paddings
        // of 10 and 10 gives (int)(80 × 10/300) = 2, plus 10, which is 12.
        assertEquals((int) ((frame.getWidth() - (int) left - (int) right) * percent) + (int) left,
                activity.findViewById(R.id.ivCursor).getPaddingLeft());

        // The 80 px drag on the Christmas wheel adds 20/300 to the 10/300 already set, so the
        // classic wheel reads 30/300: the two wheels share one value.
        drag(christmasWheel, 80);
        assertEquals(30 / 300f, wheel.getVolumePercent(), 0);
        assertTrue(activity.findViewById(R.id.ivCursorChristmas).getPaddingLeft() > 0);
    }

    /**
     * Drags far past either end must clamp exactly to 1.0 and 0.0. Reaching the maximum resets the
     * SOS counters that were set to non-zero values here.
     */
    @Test
    public void wheelStopsExactlyAtItsEndsAndRestartsSos() {
        launch();
        HorizontalWheel wheel = activity.findViewById(R.id.hwWheel);
        app.sosIndex = 5;
        app.sosCycle = 2;
        drag(wheel, 5000);
        assertEquals(1.0f, wheel.getVolumePercent(), 0);
        assertTrue(activity.isVolumeMax());
        assertEquals(0, app.sosIndex);
        assertEquals(0, app.sosCycle);

        drag(wheel, -5000);
        assertEquals(0.0f, wheel.getVolumePercent(), 0);
        assertTrue(activity.isVolumeMin());
    }

    /**
     * Sends the broadcast the system sends when dialogs are closed, with the cause in the "reason"
     * extra. The idle lets the receiver run.
     */
    private void closeSystemDialogs(String reason) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idle();
    }

    /**
     * "assist" leaves the light on. "homekey" and "recentapps" turn it off, and "homekey" also
     * clears the stored flag.
     */
    @Test
    public void homeAndRecentAppsKeysTurnTheLightOff() {
        launch();
        closeSystemDialogs("assist");
        assertTrue(torch(app));
        closeSystemDialogs("homekey");
        assertFalse(torch(app));
        assertFalse(FlashSettings.getInstance(app).isFlashOn());

        click(R.id.tbSwitch);
        closeSystemDialogs("recentapps");
        assertFalse(torch(app));
    }

    @Test
    public void leavingTheAppTurnsTheLightOffAndComingBackOn() {
        launch();
        // The reference is kept because stopping the activity sets app.camera to null, and the
        // flash mode is then read from this old camera.
        Camera camera = app.camera;
        // An empty list of running processes is in place while the activity is paused and stopped.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        controller.pause().stop();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertNull(app.camera);
        assertFalse(app.wakeLock.isHeld());

        controller.restart().start().resume();
        idle();
        assertTrue(torch(app));
        assertTrue(app.wakeLock.isHeld());
    }

    /**
     * Quit clears the pop-up flag and hides the view, and enable turns speed charging on. The flag
     * is reset before OK so that OK is seen setting it again, and OK also starts LockService.
     */
    @Test
    public void lockScreenViewsStoreSpeedChargingAndStartTheService() {
        launch();
        click(R.id.lock_dialog_quit_button);
        assertFalse(LockScreenSettings.getInstance(app).isLockPopup());
        assertFalse(visible(R.id.lock_screen_pop_up_view));

        click(R.id.lock_screen_enable_button);
        assertTrue(LockScreenSettings.getInstance(app).isSpeedCharging());
        LockScreenSettings.getInstance(app).setSpeedCharging(false);
        click(R.id.lock_dialog_ok_button);
        assertTrue(LockScreenSettings.getInstance(app).isSpeedCharging());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachFailedBannerFallsToTheNext() {
        launch();
        // The refresh timer is cancelled so that only the tick delivered by hand below starts a
        // load.
        activity.refreshTimer.cancel();
        idle();
        Message tick = new Message();
        tick.what = 1;
        // The first banner's load starts here, while fill is still false; the stub reads fill when
        // the load starts.
        activity.adHandler.handleMessage(tick);
        // When idle runs the first banner's failure, the load of the next banner starts with fill
        // now true, so only banner B is shown.
        AdRequest.fill = true;
        idle();
        assertFalse(visible(R.id.adViewInterA));
        assertTrue(visible(R.id.adViewInterB));
    }

    /**
     * With fill set before launch, the interstitial loads and the overlay is shown. Advancing the
     * clock by showDelayMs runs the delayed show. The stub opens and closes the ad at once, which
     * leaves shownOnce set and the overlay hidden.
     */
    @Test
    public void interstitialShowsOnceASessionBehindTheLoadingOverlay() {
        AdRequest.fill = true;
        launch();
        assertTrue(visible(R.id.fullscreen_load_ad_view));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAds.showDelayMs));
        assertTrue(InterstitialAds.shownOnce);
        assertFalse(visible(R.id.fullscreen_load_ad_view));
    }

    /**
     * With no fill, every interstitial load fails, so the chain stops with all its flags false and
     * no overlay.
     */
    @Test
    public void interstitialChainsEndWithoutAnAd() {
        launch();
        assertFalse(InterstitialAds.shownOnce);
        assertFalse(InterstitialAds.waitingForAd);
        assertFalse(InterstitialAds.altLoading);
        assertFalse(visible(R.id.fullscreen_load_ad_view));
    }
}
