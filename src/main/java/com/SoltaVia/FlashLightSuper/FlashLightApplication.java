/*
 * Holds the app-wide flashlight state: the camera and its torch mode, a screen wake lock, four
 * sound players and a flash engine that runs on its own HandlerThread. onCreate must run first,
 * because it creates flashHandler. initFlashState then reads the stored light state, has
 * MainActivity.instance restore the light and starts flashTick, which reposts itself until
 * pauseFlash removes it. Each tick sets flashOn and the SOS counters on the flash thread and asks
 * the activity to apply them.
 */
package com.SoltaVia.FlashLightSuper;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;

import com.crashreport.core.CrashReporter;

public class FlashLightApplication extends Application {

    public static FlashLightApplication application = null;

    public Camera camera = null;
    /**
     * True only when the device has a camera flash and the camera opened; otherwise MainActivity
     * shows its white screen instead of the torch.
     */
    public boolean cameraAvailable = false;
    /**
     * Whether the light is lit now. The flash engine switches it while it blinks.
     */
    public boolean flashOn = false;
    public PowerManager.WakeLock wakeLock;
    public MediaPlayer soundOn, soundOff, volumeTickSound, volumeEdgeSound;
    /**
     * sosIndex is the step within SOS_PATTERN, sosCycle counts the finished patterns.
     */
    public int sosIndex = 0, sosCycle = 0;

    /**
     * Milliseconds of each SOS step, lit at even steps and dark at odd ones: three short, three
     * long, three short, then a pause.
     */
    private static final int[] SOS_PATTERN = {200, 200, 200, 200, 200, 600, 600, 200, 600, 200, 600, 600,
            200, 200, 200, 200, 200, 1400};

    /**
     * Runs the flash engine off the main thread.
     */
    Handler flashHandler;

    /**
     * One engine step: it picks steady light, strobe or SOS from the activity, then reposts itself
     * after delay, which is why initFlashState removes any queued copy before posting.
     */
    private final Runnable flashTick = new Runnable() {
        @Override
        public void run() {
            MainActivity activity = MainActivity.instance;
            // Steady light and a stored-off light both keep this 100 ms, so the engine keeps
            // polling and picks up a change within one tick.
            long delay = 100;
            // While the stored light is off, the engine leaves it off.
            if (FlashSettings.getInstance(FlashLightApplication.this).isFlashOn()) {
                if (activity.isVolumeMin()) {
                    // Only the change from dark to lit calls enableFlash, so a steady light is not
                    // enabled again on every 100 ms tick.
                    if (!flashOn) {
                        flashOn = true;
                        activity.enableFlash();
                    }
                } else if (activity.isVolumeMid()) {
                    // Strobe: each half period shortens from 500 ms towards 50 ms as the wheel goes up.
                    flashOn = !flashOn;
                    activity.refreshFlash();
                    // E.g. a wheel at 0.2 gives 50 + 450 × 0.8 = 410 ms for each half period.
                    delay = (long) (50 + 450 * (1 - FlashSettings.getInstance(FlashLightApplication.this).getVolumePercent()));
                } else {
                    // The wrap is checked before the index is used, so after the last step the
                    // next tick starts at 0 and counts one more cycle.
                    if (sosIndex >= SOS_PATTERN.length) {
                        sosIndex = 0;
                        sosCycle++;
                    }
                    // E.g. index 5 is odd, so the light goes dark for SOS_PATTERN[5] = 600 ms and
                    // the index moves on to 6.
                    flashOn = sosIndex % 2 == 0;
                    activity.refreshFlash();
                    delay = SOS_PATTERN[sosIndex++];
                }
            }
            flashHandler.postDelayed(this, delay);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;

        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "FlashLight:screen");
        soundOn = MediaPlayer.create(this, R.raw.sound_on);
        soundOff = MediaPlayer.create(this, R.raw.sound_off);
        volumeTickSound = MediaPlayer.create(this, R.raw.volume_tick);
        volumeEdgeSound = MediaPlayer.create(this, R.raw.volume_edge);

        HandlerThread flashThread = new HandlerThread("flash");
        flashThread.start();
        flashHandler = new Handler(flashThread.getLooper());
    }

    public void openCamera() {
        // Opens the camera only once and only when the device reports a flash; a failed open goes
        // to CrashReporter and leaves camera null.
        if (camera == null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            try {
                camera = Camera.open();
            } catch (Exception e) {
                CrashReporter.getInstance().handler.handleException(e);
            }
        }
        // Recomputed on every call, so a repeat call keeps true, and a skipped or failed open
        // gives false.
        cameraAvailable = camera != null;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        cameraAvailable = false;
    }

    public void enableTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void disableTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Reads the parameters, changes only the flash mode and writes them back; it needs an open
     * camera, and any exception goes to CrashReporter instead of being thrown.
     */
    private void setFlashMode(String mode) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        } catch (Exception e) {
            CrashReporter.getInstance().handler.handleException(e);
        }
    }

    /**
     * Takes the stored light state, lights it when it is on, and starts the flash engine.
     */
    public void initFlashState() {
        flashOn = FlashSettings.getInstance(this).isFlashOn();
        MainActivity.instance.restoreFlash();
        // Removing first keeps a second initFlashState call from starting a second, parallel tick
        // loop.
        flashHandler.removeCallbacks(flashTick);
        flashHandler.post(flashTick);
    }

    public void pauseFlash() {
        flashHandler.removeCallbacks(flashTick);
    }
}
