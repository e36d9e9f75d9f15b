/*
 * Keeps lock-screen flags and a last speed-charging time in the app's default shared preferences,
 * behind one lazily created instance. getInstance must run before any accessor, because its
 * constructor fills the static prefs field that every accessor reads. Setters save with commit,
 * which writes synchronously and reports whether the write succeeded.
 */
package net.prirovik.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LockScreenSettings {

    private static SharedPreferences prefs = null;
    private static LockScreenSettings instance = null;

    private LockScreenSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call's context picks the preferences; later calls return the same instance
     * and ignore their argument.
     */
    public static LockScreenSettings getInstance(Context context) {
        if (instance == null) {
            instance = new LockScreenSettings(context);
        }
        return instance;
    }

    public boolean isSpeedCharging() {
        // When prefs is null, these boolean getters fall back to true, even where the stored
        // default is false.
        return (prefs != null)?prefs.getBoolean("speedCharging", false):true;
    }

    public boolean setSpeedCharging(boolean enabled) {
        return (prefs != null)?prefs.edit().putBoolean("speedCharging", enabled).commit():false;
    }

    public boolean isPowerConnected() {
        return (prefs != null)?prefs.getBoolean("powerConnected", false):true;
    }

    public boolean setPowerConnected(boolean enabled) {
        return (prefs != null)?prefs.edit().putBoolean("powerConnected", enabled).commit():false;
    }

    public long getLastSpeedChargingTime() {
        return (prefs != null)?prefs.getLong("lastSpeedChargingTime", 0):0;
    }

    /**
     * Always returns 0, whatever commit reports.
     */
    public long setLastSpeedChargingTime(long time) {
        if (prefs != null) prefs.edit().putLong("lastSpeedChargingTime", time).commit();
        return 0;
    }

    public boolean isLockPopup() {
        // Defaults to true when the key has never been written.
        return (prefs != null)?prefs.getBoolean("lockPopup", true):true;
    }

    public boolean setLockPopup(boolean enabled) {
        return (prefs != null)?prefs.edit().putBoolean("lockPopup", enabled).commit():false;
    }

    public boolean isClock() {
        return prefs.getBoolean("clock", false);
    }

    public void setClock(boolean enabled) {
        prefs.edit().putBoolean("clock", enabled).commit();
    }
}
