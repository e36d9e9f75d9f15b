/*
 * Shows two toggles bound to LockScreenSettings: speed charging, which also starts or stops
 * LockService, and the lock screen clock.
 */
package net.prirovik.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.SoltaVia.FlashLightSuper.R;

public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ToggleButton speedChargingToggle = (ToggleButton) findViewById(R.id.speed_charging_switch);
        // The checked state is set before the listener is attached, so showing the stored value
        // neither starts nor stops the service.
        speedChargingToggle.setChecked(LockScreenSettings.getInstance(this).isSpeedCharging());
        speedChargingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is written before the service starts, because LockService stops
                // itself in onStartCommand when the setting reads off.
                LockScreenSettings.getInstance(SettingActivity.this).setSpeedCharging(isChecked);
                Intent service = new Intent(SettingActivity.this, LockService.class);
                if (isChecked) {
                    startService(service);
                } else {
                    stopService(service);
                }
            }
        });

        ToggleButton clockToggle = (ToggleButton) findViewById(R.id.clock_switch);
        clockToggle.setChecked(LockScreenSettings.getInstance(this).isClock());
        clockToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only stored here; LockScreenActivity reads it the next time it is created.
                LockScreenSettings.getInstance(SettingActivity.this).setClock(isChecked);
            }
        });
    }
}
