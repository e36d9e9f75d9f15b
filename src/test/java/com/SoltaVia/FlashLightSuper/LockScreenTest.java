/*
 * Robolectric tests of the charging lock screen: the settings button and toggles, LockService
 * reacting to charger and screen broadcasts, and the battery text, clock and closing of
 * LockScreenActivity. Broadcasts go through the application and the main looper is idled, so
 * receivers run before the asserts. The service is built and started directly instead of by the
 * system.
 */
package com.SoltaVia.FlashLightSuper;

import static com.SoltaVia.FlashLightSuper.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.prirovik.lockscreen.LockScreenActivity;
import net.prirovik.lockscreen.LockScreenSettings;
import net.prirovik.lockscreen.LockService;
import net.prirovik.lockscreen.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LockScreenTest {
    private FlashLightApplication app;
    private LockScreenSettings settings;

    @Before
    public void setUp() throws Exception {
        app = Phone.start();
        settings = LockScreenSettings.getInstance(app);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private ServiceController<LockService> startService() {
        // create registers the receiver, and startCommand runs onStartCommand, which keeps the
        // service only while speed charging is on.
        return Robolectric.buildService(LockService.class).create().startCommand(0, 1);
    }

    @Test
    public void settingsButtonOpensTheSwitches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its text, so the test depends on the settings string resource.
        main.getWindow().getDecorView().findViewsWithText(buttons, main.getString(R.string.settings), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Each click flips the toggle; the test checks the stored value and the service start or
        // stop request that follows.
        setting.findViewById(R.id.speed_charging_switch).performClick();
        assertTrue(settings.isSpeedCharging());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        setting.findViewById(R.id.speed_charging_switch).performClick();
        assertFalse(settings.isSpeedCharging());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        setting.findViewById(R.id.clock_switch).performClick();
        assertTrue(settings.isClock());
    }

    @Test
    public void chargingAndScreenOffBringUpTheLockScreen() {
        settings.setSpeedCharging(true);
        settings.setClock(true);
        // Creating MainActivity with speed charging on must be enough to request LockService.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        startService();
        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertTrue(settings.isPowerConnected());
        // Connecting the charger records a start time, which later becomes the charging-since
        // text.
        assertTrue(settings.getLastSpeedChargingTime() > 0);
        broadcast(Intent.ACTION_SCREEN_OFF);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());

        // Sent sticky so that LockScreenActivity's registerReceiver(null, ...) returns it: 42 ×
        // 100 / 100 gives "Battery 42%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        assertEquals("Battery 42%", ((TextView) lock.findViewById(R.id.lock_battery_level)).getText().toString());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lock_clock).getVisibility());
        // One disconnect both finishes the lock screen and clears the charger flag through the
        // service.
        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(lock.isFinishing());
        assertFalse(settings.isPowerConnected());

        // The clock setting is read at creation, so a new activity is built to see the clock
        // hidden.
        settings.setClock(false);
        lock = Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
        assertEquals(View.GONE, lock.findViewById(R.id.lock_clock).getVisibility());
        lock.findViewById(R.id.lock_close_button).performClick();
        assertTrue(lock.isFinishing());
    }

    @Test
    public void nothingWithTheChargerOutAndStopsWhenSpeedChargingIsOff() {
        settings.setSpeedCharging(true);
        ServiceController<LockService> service = startService();
        // Screen off with no charger recorded starts nothing.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedActivity());

        settings.setSpeedCharging(false);
        // With the setting off, the service stops itself on this broadcast before recording the
        // connection, so the flag stays false.
        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(settings.isPowerConnected());
        service.destroy();
        // After destroy, no receiver stays registered with the application.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
