/*
 * Fills the lock screen once, in onCreate, with the battery percentage, the time charging began as
 * stored in LockScreenSettings, and the clock if it is enabled. It then listens for the charger
 * being unplugged. The receiver registered in onCreate is removed in onDestroy.
 */
package net.prirovik.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.SoltaVia.FlashLightSuper.R;

import java.util.Date;

/**
 * The charging lock screen, shown over the keyguard; it closes with its button or when the
 * charger is removed.
 */
public class LockScreenActivity extends Activity {

    /**
     * Registered only for ACTION_POWER_DISCONNECTED, so any delivery closes the screen.
     */
    private final BroadcastReceiver powerDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        LockScreenSettings settings = LockScreenSettings.getInstance(this);

        // With a null receiver this only returns the last sticky battery broadcast and registers
        // nothing.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Scaled to a percent with integer division, e.g. level 21 of scale 50 gives 21 × 100 / 50
        // = 42.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        ((TextView) findViewById(R.id.lock_battery_level)).setText(getString(R.string.lock_battery_level, level));
        ((TextView) findViewById(R.id.lock_charging_since)).setText(getString(R.string.lock_charging_since,
                DateFormat.getTimeFormat(this).format(new Date(settings.getLastSpeedChargingTime()))));
        findViewById(R.id.lock_clock).setVisibility(settings.isClock() ? View.VISIBLE : View.GONE);
        findViewById(R.id.lock_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        registerReceiver(powerDisconnectedReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate, so the receiver does not stay
        // registered after the activity is gone.
        unregisterReceiver(powerDisconnectedReceiver);
        super.onDestroy();
    }
}
