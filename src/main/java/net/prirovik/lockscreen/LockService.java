/*
 * Runs while the speed charging setting is on. One receiver, registered in onCreate and removed in
 * onDestroy, records charger connects and disconnects in LockScreenSettings. When the screen goes
 * off while the charger is recorded as connected, it starts LockScreenActivity. The setting is
 * checked on every start and every broadcast, so turning it off stops the service at the next
 * start or event.
 */
package net.prirovik.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * While speed charging is on, keeps track of the charger and brings up the lock screen when the
 * screen goes off with the charger connected.
 */
public class LockService extends Service {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockScreenSettings settings = LockScreenSettings.getInstance(context);
            // Checked before the action, so once the setting is off any broadcast stops the
            // service without changing the stored charger state.
            if (!settings.isSpeedCharging()) {
                stopSelf();
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                settings.setPowerConnected(true);
                settings.setLastSpeedChargingTime(System.currentTimeMillis());
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                settings.setPowerConnected(false);
            } else if (settings.isPowerConnected()) {
                // The screen went off while charging: the lock screen is what waking the phone shows.
                startActivity(new Intent(LockService.this, LockScreenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LockScreenSettings.getInstance(this).isSpeedCharging()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to restart the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
