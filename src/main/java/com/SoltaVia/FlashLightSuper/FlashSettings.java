/*
 * Wraps the default SharedPreferences in one shared object for the light, sound, wheel position
 * and theme settings, which default to off, on, 0.0 and classic. The context of the first
 * getInstance call builds it, and contexts passed later are ignored.
 */
package com.SoltaVia.FlashLightSuper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FlashSettings {

    private static SharedPreferences prefs = null;
    private static FlashSettings instance = null;

    private FlashSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static FlashSettings getInstance(Context context) {
        if (instance == null) {
            instance = new FlashSettings(context);
        }
        return instance;
    }

    public boolean isFlashOn() {
        return prefs.getBoolean("flashOn", false);
    }

    public void setFlashOn(boolean on) {
        // commit writes to storage before it returns, so the flash engine's next read sees the new
        // value.
        prefs.edit().putBoolean("flashOn", on).commit();
    }

    public boolean isSoundOn() {
        return prefs.getBoolean("soundOn", true);
    }

    public void setSoundOn(boolean on) {
        prefs.edit().putBoolean("soundOn", on).commit();
    }

    /**
     * From 0.0 (steady light) to 1.0 (SOS).
     */
    public float getVolumePercent() {
        // Stays 0.0, a steady light, until a wheel position has been stored.
        return prefs.getFloat("volumePercent", 0.0f);
    }

    public void setVolumePercent(float percent) {
        prefs.edit().putFloat("volumePercent", percent).commit();
    }

    public boolean isClassicTheme() {
        return prefs.getBoolean("classicTheme", true);
    }

    public void setClassicTheme(boolean classic) {
        prefs.edit().putBoolean("classicTheme", classic).commit();
    }
}
