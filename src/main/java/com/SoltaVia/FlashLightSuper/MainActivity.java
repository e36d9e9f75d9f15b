/*
 * Drives the flashlight's single screen: it switches the torch, or a white full-screen layer when
 * no camera is available, from stored settings, and keeps two themed sets of controls (classic and
 * Christmas) in step. A static session flag splits onResume into a first-launch path, a
 * recreated-activity path and a plain return; onStop clears the flag once the app leaves the
 * foreground and releases the camera and wake lock. Camera permission is requested with code 1
 * from onResume and code 2 from the classic switch, and onRequestPermissionsResult finishes each
 * request. A timer posts to a handler every 40 seconds to reload banner ads, which fail over along
 * a chain of five views, while lock-screen views follow LockScreenSettings.
 */
package com.SoltaVia.FlashLightSuper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.SoltaVia.common.ui.HorizontalWheel;
import com.SoltaVia.common.ui.HorizontalWheelChristmas;
import com.SoltaVia.common.ui.OnWheelVolumeChangeListener;
import com.SoltaVia.common.ui.ProgressWheel;
import com.SoltaVia.common.util.AppRater;
import com.SoltaVia.common.util.DeviceState;
import com.SoltaVia.common.util.InterstitialAds;
import com.SoltaVia.common.util.QuitDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

import net.prirovik.lockscreen.LockScreenSettings;
import net.prirovik.lockscreen.LockService;
import net.prirovik.lockscreen.SettingActivity;

//this class is used for main UI of this app
public class MainActivity extends Activity {

    /**
     * Set to the newest activity in onCreate and never cleared here, so it can refer to an
     * activity that has already been destroyed.
     */
    public static MainActivity instance = null;

    /**
     * Static, so it outlives a recreated activity in the same process; onResume uses it to tell a
     * fresh launch from a recreation, and onStop resets it only when the app leaves the
     * foreground.
     */
    public static boolean sessionStarted = false;
    /**
     * Created on the first torch-on call on Android M and newer, then reused for every later
     * preview.
     */
    private SurfaceHolder previewHolder = null;
    private ImageView cursorImage;
    /**
     * Pixel insets, read from dimension resources in onCreate, that limit how far the volume
     * cursor can move inside each SOS frame; updateViews uses them.
     */
    private static int sosFramePaddingLeft = 0;
    private static int sosFramePaddingRight = 0;
    private static int sosFramePaddingChristmasLeft = 0;
    private static int sosFramePaddingChristmasRight = 0;
    private ToggleButton switchToggle;
    private ToggleButton switchChristmasToggle;
    private ToggleButton soundToggle;
    private ToggleButton themeToggle;
    private HorizontalWheel volumeWheel;
    private HorizontalWheelChristmas volumeWheelChristmas;
    private HomeWatcher homeWatcher;
    private FrameLayout whiteFlashLayout;
    private FrameLayout sosVolumeLayout;
    private FrameLayout sosVolumeChristmasLayout;
    private ImageView backgroundImageView;
    private ImageView cursorChristmas;
    private View classicView;
    private View christmasView;

    private View lockPopUpView;
    private View lockBannerView;
    private View lockEnableView;
    private View lockSuccessfulView;

    public View fullscreenLoadAdView;
    public ProgressWheel adProgressWheel;

    public AdView interAdViewA = null;
    public AdView interAdViewB = null;
    public AdView interAdViewC = null;
    public AdView interAdViewD = null;
    public AdView interAdViewE = null;
    /**
     * Set from the result of every permission request; while true, onResume stops asking for the
     * camera on its own and only the classic switch asks again.
     */
    private boolean cameraPermissionDenied = false;
    /**
     * Cancelled in onDestroy; a cancelled Timer cannot be used again, so a new activity instance
     * gets a new timer.
     */
    Timer refreshTimer = new Timer();

    /**
     * Runs on the timer's background thread, so it does not touch views; it only sends message 1
     * to adHandler.
     */
    TimerTask adRefreshTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            adHandler.sendMessage(message);
        }
    };

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the UI
     * thread; this lets the timer's messages load ads safely.
     */
    Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // adsEnabled is cleared in onPause and set in onResume, so timer ticks while the
            // screen is paused are dropped. Each reload starts at view A, and the fallback chain
            // set up in findAdViews moves on from there.
            if (msg.what == 1 && InterstitialAds.adsEnabled) {
                interAdViewA.loadAd(new AdRequest.Builder().build());

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this activity through the static field before any view or timer work starts.
        instance = this;
        setContentView(R.layout.activity_main);

        // getDimension returns pixels as a float; the cast truncates them to whole pixels.
        sosFramePaddingLeft = (int) getResources().getDimension(R.dimen.sos_frame_padding_left);
        sosFramePaddingRight = (int) getResources().getDimension(R.dimen.sos_frame_padding_right);
        sosFramePaddingChristmasLeft = (int) getResources().getDimension(R.dimen.sos_frame_padding_christmas_left);
        sosFramePaddingChristmasRight = (int) getResources().getDimension(R.dimen.sos_frame_padding_christmas_right);

        backgroundImageView = (ImageView) findViewById(R.id.main_bg_image_view);
        classicView = findViewById(R.id.main_view_classic);
        christmasView = findViewById(R.id.main_view_christmas);

        fullscreenLoadAdView = findViewById(R.id.fullscreen_load_ad_view);
        adProgressWheel = (ProgressWheel) findViewById(R.id.adProgressWheel);
        // The ad progress wheel starts spinning right away.
        adProgressWheel.startSpinning();

        // The home and recent-apps callbacks both turn the light off if the stored state says it
        // is on, so the torch does not keep running once the user leaves the screen.
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setListener(new HomeWatcher.Callback() {

            @Override
            public void onHomePressed() {
                // Only acts when the stored flag is on; since it is on, the flip on the next line
                // always stores false.
                if (FlashSettings.getInstance(MainActivity.this).isFlashOn()) {
                    FlashSettings.getInstance(MainActivity.this).setFlashOn(!FlashSettings.getInstance(MainActivity.this).isFlashOn());
                    if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                        FlashLightApplication.application.soundOff.start();
                    }

                    turnOffFlashlight();

                    updateViews();
                }
            }

            @Override
            public void onRecentAppsPressed() {
                if (FlashSettings.getInstance(MainActivity.this).isFlashOn()) {
                    FlashSettings.getInstance(MainActivity.this).setFlashOn(!FlashSettings.getInstance(MainActivity.this).isFlashOn());
                    if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                        FlashLightApplication.application.soundOff.start();
                    }

                    turnOffFlashlight();

                    updateViews();
                }

            }
        });

        // Quit only dismisses the lock-screen prompt, while OK also enables speed charging and
        // starts the lock service through updateLockScreenViews; both clear the popup flag so the
        // prompt is not shown again.
        lockPopUpView = findViewById(R.id.lock_screen_pop_up_view);
        findViewById(R.id.lock_dialog_quit_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenSettings.getInstance(MainActivity.this).setLockPopup(false);
                lockPopUpView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.lock_dialog_ok_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenSettings.getInstance(MainActivity.this).setLockPopup(false);
                // This must be set before updateLockScreenViews, which reads it to decide whether
                // to start LockService.
                LockScreenSettings.getInstance(MainActivity.this).setSpeedCharging(true);
                updateLockScreenViews();
                lockPopUpView.setVisibility(View.GONE);

                FlurryAgent.logEvent("LockScreen OK button clicked.");
            }
        });

        lockBannerView = findViewById(R.id.lock_screen_banner_view);
        lockEnableView = findViewById(R.id.lock_screen_enable_view);
        lockSuccessfulView = findViewById(R.id.lock_screen_successful_view);

        findViewById(R.id.lock_screen_enable_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenSettings.getInstance(MainActivity.this).setSpeedCharging(true);

                // The enable control is hidden, and the success view slides in from the right;
                // when that slide ends, the view fades out over 3000 ms.
                lockEnableView.setVisibility(View.INVISIBLE);
                Animation slideInRight = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_right);
                slideInRight.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // Any failure while building or starting the fade is swallowed, so a
                            // problem with the animation cannot crash the click.
                            Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
                            fadeOutAnim.setInterpolator(new AccelerateInterpolator());
                            fadeOutAnim.setDuration(3000);
                            lockSuccessfulView.startAnimation(fadeOutAnim);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // Starting the animation triggers the listener above, which chains the fade-out
                // after the slide.
                lockSuccessfulView.startAnimation(slideInRight);

                FlurryAgent.logEvent("LockScreen Enable button clicked.");
            }
        });

        // Ad scheduling starts in onCreate, so there is one timer per activity instance, and it is
        // not tied to onResume.
        startAdScheduling();

        updateBackgroundTheme();
    }

    /**
     * Returns true only when a request was actually sent, so a caller can wait for
     * onRequestPermissionsResult instead of using the camera at once. Below Android M it always
     * returns false, because the permission is granted at install time.
     */
    private boolean requestCameraPermission(int requestCode) {
        boolean needRequest = false;
        // The rationale toast appears only when the system says the user has denied the permission
        // before. The request is sent in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                needRequest = true;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(getApplicationContext(),"Please give us Camera permission", Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
            }
        }
        // False means the permission is already held or is not checked at runtime, so the caller
        // may go ahead right away.
        return needRequest;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which happens when a request is cancelled, counts as a denial.
        cameraPermissionDenied = grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            // Code 1 comes from onResume. A grant opens the camera and turns the light on with the
            // on-sound; a denial stores flash-off so both switches show unchecked.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FlashLightApplication.application.openCamera();
                    if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                        FlashLightApplication.application.soundOn.start();
                    }
                    FlashLightApplication.application.flashOn = true;
                    turnOnFlashlight();
                    updateViews();
                } else {
                    FlashSettings.getInstance(MainActivity.this).setFlashOn(false);
                    updateViews();
                }
                return;
            }
            // Code 2 comes from the classic switch. On a grant it opens the camera and then runs
            // the click's toggle that was put off; on a denial nothing changes apart from the
            // denial flag.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FlashLightApplication.application.openCamera();
                    toggleFlash();
                }
            }
        }
    }

    /**
     * findAdViews must run before the timer, because the first tick fires at once (delay 0) and
     * the handler loads into interAdViewA. After that, a tick comes every 40000 ms.
     */
    private void startAdScheduling() {
        findAdViews();
        InterstitialAds.initAltAds(MainActivity.this);

        refreshTimer.scheduleAtFixedRate(adRefreshTask, 0, 1000 * 40);
    }

    /**
     * When speed charging is on, it starts LockService and hides the banner. Otherwise it hides
     * the banner, the enable view and the success view, and hides the popup as well when the popup
     * flag is set.
     */
    public void updateLockScreenViews() {
        if (LockScreenSettings.getInstance(this).isSpeedCharging()) {
            startService(new Intent(MainActivity.this, LockService.class));
            lockBannerView.setVisibility(View.GONE);
        } else {
            if (LockScreenSettings.getInstance(this).isLockPopup()) {
                lockPopUpView.setVisibility(View.GONE);
            }

            lockEnableView.setVisibility(View.INVISIBLE);
            lockSuccessfulView.setVisibility(View.INVISIBLE);
            lockBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all five banners; each listener calls this before showing its own view, so after a
     * successful load only one banner is visible.
     */
    private void hideAdViews() {
        interAdViewA.setVisibility(View.INVISIBLE);
        interAdViewB.setVisibility(View.INVISIBLE);
        interAdViewC.setVisibility(View.INVISIBLE);
        interAdViewD.setVisibility(View.INVISIBLE);
        interAdViewE.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up the five banner views and wires their load listeners.
     */
    private void findAdViews() {
        interAdViewA = (AdView) findViewById(R.id.adViewInterA);
        interAdViewB = (AdView) findViewById(R.id.adViewInterB);
        interAdViewC = (AdView) findViewById(R.id.adViewInterC);
        interAdViewD = (AdView) findViewById(R.id.adViewInterD);
        interAdViewE = (AdView) findViewById(R.id.adViewInterE);

        // each failed ad view falls back to loading the next one
        interAdViewA.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // A successful load hides whichever banner was showing before and shows only this
                // one.
                hideAdViews();
                interAdViewA.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interAdViewA.setVisibility(View.INVISIBLE);
                // A failed load passes the request to the next view in the chain: A to B, B to C,
                // C to D, D to E.
                interAdViewB.loadAd(new AdRequest.Builder().build());

            }
        });

        interAdViewB.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                hideAdViews();
                interAdViewB.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interAdViewB.setVisibility(View.INVISIBLE);
                interAdViewC.loadAd(new AdRequest.Builder().build());
            }
        });

        interAdViewC.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAdViews();
                interAdViewC.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interAdViewC.setVisibility(View.INVISIBLE);
                interAdViewD.loadAd(new AdRequest.Builder().build());

            }
        });

        interAdViewD.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAdViews();
                interAdViewD.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interAdViewD.setVisibility(View.INVISIBLE);
                interAdViewE.loadAd(new AdRequest.Builder().build());

            }
        });

        interAdViewE.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                hideAdViews();
                interAdViewE.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // E is the last link, so a failure here only hides it and the chain stops until
                // the next timer tick starts again at A.
                interAdViewE.setVisibility(View.INVISIBLE);
            }
        });

    }


    /**
     * Swaps the background image and makes exactly one of the two themed control groups visible,
     * based on the stored theme flag.
     */
    public void updateBackgroundTheme() {
        if (FlashSettings.getInstance(this).isClassicTheme()) {
            backgroundImageView.setImageResource(R.mipmap.ic_bg);
            classicView.setVisibility(View.VISIBLE);
            christmasView.setVisibility(View.INVISIBLE);
        } else {
            backgroundImageView.setImageResource(R.mipmap.ic_bg_christmas);
            classicView.setVisibility(View.INVISIBLE);
            christmasView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops timer ticks from loading ads while the screen is not in front; onResume turns them
        // back on.
        InterstitialAds.adsEnabled = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the 40-second ad refresh so the timer thread does not outlive the activity.
        refreshTimer.cancel();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // AppRater decides whether to show a rating prompt each time the activity becomes visible.
        AppRater.maybeShowRate(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The teardown runs only when the whole app has left the foreground, so opening the app's
        // own settings screen keeps the light, camera and session alive.
        if (!DeviceState.isAppInForeground(this)) {
            FlurryAgent.onEndSession(this);
            homeWatcher.stopWatch();
            sessionStarted = false;

            // Clearing shownOnce and sessionStarted makes the next onResume take the full launch
            // path again, which includes the interstitial and the automatic light-on.
            InterstitialAds.shownOnce = false;
            FlashLightApplication.application.pauseFlash();
            turnOffFlashlight();
            FlashLightApplication.application.releaseCamera();
            PowerManager.WakeLock wakeLock = FlashLightApplication.application.wakeLock;
            // WakeLock.release throws when the lock is not held, for example if onStop tears down
            // twice without a launch in between, so the exception is sent to the crash reporter
            // instead of crashing.
            try {
                wakeLock.release();
            } catch (Exception e) {
                com.crashreport.core.CrashReporter.getInstance().handler.handleException(e);
            }

            // whiteFlashLayout is assigned only in initWheels, so it can still be null here.
            if (whiteFlashLayout != null) {
                whiteFlashLayout.setKeepScreenOn(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The request code is 1. After a denial it is not asked again here, only from the switch.
        // openCamera on the next line runs whether or not a request was just issued.
        if (!cameraPermissionDenied) {
            requestCameraPermission(1);
        }
        FlashLightApplication.application.openCamera();

        InterstitialAds.adsEnabled = true;

        // This is the first-launch path. initWheels must come before setKeepScreenOn, because
        // initWheels is what assigns whiteFlashLayout.
        if (!sessionStarted) {
            sessionStarted = true;
            InterstitialAds.resetWaiting();
            FlurryAgent.onStartSession(this);
            FlurryAgent.logEvent("Application Launched.");

            homeWatcher.startWatch();

            initWheels();
            FlashLightApplication.application.wakeLock.acquire();

            whiteFlashLayout.setKeepScreenOn(true);

            // The application's flash state is set up before the stored flag is read, and the
            // stored flag then decides whether to turn the light on.
            FlashLightApplication.application.initFlashState();

            // A launch always ends with the light on: if the stored flag is off, it is flipped on
            // with the on-sound, and if it is already on, updateViews just shows it as checked.
            if (!FlashSettings.getInstance(MainActivity.this).isFlashOn()) {
                FlashSettings.getInstance(MainActivity.this).setFlashOn(!FlashSettings.getInstance(MainActivity.this).isFlashOn());
                if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                    FlashLightApplication.application.soundOn.start();
                }
                FlashLightApplication.application.flashOn = true;
                turnOnFlashlight();
            }

            updateViews();

            InterstitialAds.initAds(this);
            // The interstitial is shown only on phones, only when none is open, and at most once
            // per session, because onStop clears shownOnce.
            if (!InterstitialAds.adOpened && !InterstitialAds.shownOnce && !DeviceState.isTablet(this)) {
                InterstitialAds.showInterstitial();
            }
        } else if (whiteFlashLayout == null) {
            // A recreated activity, for example after a rotation, needs its own watcher, wheels,
            // switches and light within the running session.
            homeWatcher.startWatch();
            initWheels();
            whiteFlashLayout.setKeepScreenOn(true);
            // restoreFlash uses the application's flashOn flag, not the stored setting, to bring
            // the new instance's torch or white layer back to how it was.
            restoreFlash();
            updateViews();
        }

        // updateLockScreenViews runs on every resume; any exception it throws goes to the crash
        // reporter so it cannot block the resume.
        try {
            updateLockScreenViews();
        } catch (Exception e) {
            com.crashreport.core.CrashReporter.getInstance().handler.handleException(e);
        }
    }

    /**
     * Binds the wheels, cursors and toggles, and attaches their listeners. Every field that
     * updateViews reads is assigned here, so updateViews can only work after this has run.
     */
    private void initWheels() {
        whiteFlashLayout = (FrameLayout) findViewById(R.id.flWhite);
        volumeWheel = (HorizontalWheel) findViewById(R.id.hwWheel);
        // Both wheels get the same maximum and start from the stored percent, which ranges from
        // 0.0 to 1.0 as the isVolumeMin and isVolumeMax checks show.
        volumeWheel.setMax(3 * 100);
        volumeWheel.setVolumePercent(FlashSettings.getInstance(this).getVolumePercent());
        volumeWheel.setOnWheelVolumeChangeListener(new OnWheelVolumeChangeListener() {

            @Override
            public void onVolumeChanged(float percent) {
                // The listener reads the wheel rather than its percent argument. It writes and
                // mirrors a value only when it differs from the stored one, so the Christmas wheel
                // ends up in step with this one.
                if (FlashSettings.getInstance(MainActivity.this).getVolumePercent() != volumeWheel.getVolumePercent()) {
                    FlashSettings.getInstance(MainActivity.this).setVolumePercent(volumeWheel.getVolumePercent());
                    volumeWheelChristmas.setVolumePercent(volumeWheel.getVolumePercent());
                    // Reaching exactly 1.0 resets sosCycle and sosIndex, so that mode restarts its
                    // sequence from the beginning.
                    if (isVolumeMax()) {
                        FlashLightApplication.application.sosCycle = 0;
                        FlashLightApplication.application.sosIndex = 0;
                    }
                }

                if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                    // With sound on, each move plays a tick, and landing exactly on 0.0 or 1.0
                    // plays the edge sound instead.
                    if (volumeWheel.getVolumePercent() != 0.0f && volumeWheel.getVolumePercent() != 1.0f) {
                        FlashLightApplication.application.volumeTickSound.start();
                    } else {
                        FlashLightApplication.application.volumeEdgeSound.start();
                    }
                }

                updateViews();
            }

        });

        volumeWheelChristmas = (HorizontalWheelChristmas) findViewById(R.id.hwWheelChristmas);
        volumeWheelChristmas.setMax(3 * 100);
        volumeWheelChristmas.setVolumePercent(FlashSettings.getInstance(this).getVolumePercent());
        volumeWheelChristmas.setOnWheelVolumeChangeListener(new OnWheelVolumeChangeListener() {

            @Override
            public void onVolumeChanged(float percent) {
                if (FlashSettings.getInstance(MainActivity.this).getVolumePercent() != volumeWheelChristmas.getVolumePercent()) {
                    FlashSettings.getInstance(MainActivity.this).setVolumePercent(volumeWheelChristmas.getVolumePercent());
                    volumeWheel.setVolumePercent(volumeWheelChristmas.getVolumePercent());
                    if (isVolumeMax()) {
                        FlashLightApplication.application.sosCycle = 0;
                        FlashLightApplication.application.sosIndex = 0;
                    }
                }

                if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                    if (volumeWheelChristmas.getVolumePercent() != 0.0f
                            && volumeWheelChristmas.getVolumePercent() != 1.0f) {
                        FlashLightApplication.application.volumeTickSound.start();
                    } else {
                        FlashLightApplication.application.volumeEdgeSound.start();
                    }
                }

                updateViews();
            }

        });

        sosVolumeLayout = (FrameLayout) findViewById(R.id.flSOSVolume);
        sosVolumeChristmasLayout = (FrameLayout) findViewById(R.id.flSOSVolumeChristmas);
        cursorImage = (ImageView) findViewById(R.id.ivCursor);
        cursorChristmas = (ImageView) findViewById(R.id.ivCursorChristmas);
        switchToggle = (ToggleButton) findViewById(R.id.tbSwitch);
        switchToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a permission dialog has just been opened, the toggle is put off until
                // onRequestPermissionsResult handles code 2, so the light is not switched without
                // the camera.
                boolean needRequest = requestCameraPermission(2);
                if (!needRequest) {
                    toggleFlash();
                }
            }
        });

        switchChristmasToggle = (ToggleButton) findViewById(R.id.tbSwitchChristmas);
        switchChristmasToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This switch does the same thing as toggleFlash in its own code: it flips the
                // stored flag, plays the matching sound, switches the light and refreshes both
                // switches.
                FlashSettings.getInstance(MainActivity.this).setFlashOn(!FlashSettings.getInstance(MainActivity.this).isFlashOn());
                if (FlashSettings.getInstance(MainActivity.this).isFlashOn()) {
                    if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                        FlashLightApplication.application.soundOn.start();
                    }
                    FlashLightApplication.application.flashOn = true;
                    turnOnFlashlight();
                } else {
                    if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                        FlashLightApplication.application.soundOff.start();
                    }
                    turnOffFlashlight();
                }

                updateViews();
            }
        });

        soundToggle = (ToggleButton) findViewById(R.id.soundSwitch);
        soundToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sound setting takes effect on the next flash or wheel action; updateViews
                // only updates the toggle.
                FlashSettings.getInstance(MainActivity.this).setSoundOn(!FlashSettings.getInstance(MainActivity.this).isSoundOn());
                updateViews();
            }
        });

        themeToggle = (ToggleButton) findViewById(R.id.themeSwitch);
        themeToggle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // After the flip, updateViews syncs the toggle's checked state and
                // updateBackgroundTheme swaps which control group is visible.
                FlashSettings.getInstance(MainActivity.this).setClassicTheme(!FlashSettings.getInstance(MainActivity.this).isClassicTheme());
                updateViews();
                updateBackgroundTheme();
            }
        });
    }

    /**
     * toggle flash state
     */
    private void toggleFlash() {
        // The stored flag is flipped first, and its new value picks the branch. On the on-branch
        // it also marks the application's flashOn as true before the torch is enabled.
        FlashSettings.getInstance(MainActivity.this).setFlashOn(!FlashSettings.getInstance(MainActivity.this).isFlashOn());
        if (FlashSettings.getInstance(MainActivity.this).isFlashOn()) {
            if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                FlashLightApplication.application.soundOn.start();
            }
            FlashLightApplication.application.flashOn = true;
            turnOnFlashlight();
        } else {
            if (FlashSettings.getInstance(MainActivity.this).isSoundOn()) {
                FlashLightApplication.application.soundOff.start();
            }
            turnOffFlashlight();
        }

        updateViews();
    }

    /**
     * return true if volume setting is min
     *
     * @return boolean
     */
    public boolean isVolumeMin() {
        // This is an exact float comparison, so only a stored value of exactly 0.0 counts as
        // minimum.
        return FlashSettings.getInstance(MainActivity.this).getVolumePercent() == 0.0f;
    }

    /**
     * return true if volume setting is max
     *
     * @return boolean
     */
    public boolean isVolumeMax() {
        return FlashSettings.getInstance(MainActivity.this).getVolumePercent() == 1.0f;
    }

    /**
     * return true if volume setting is mid
     *
     * @return boolean
     */
    public boolean isVolumeMid() {
        // This is true for any stored value that is not exactly 0.0 or exactly 1.0.
        return !isVolumeMin() && !isVolumeMax();
    }

    /**
     * update UI
     */
    private void updateViews() {
        try {
            // Both cursors are placed with the same formula: usable width times percent, plus the
            // left inset. For example, a width of 500, insets of 40 and 60 and a percent of 0.5
            // give 400 × 0.5 + 40 = 240; a percent of 0 gives 40 and a percent of 1 gives 440.
            int padding = 0;
            int width = 0;

            width = sosVolumeLayout.getWidth();
            // Before the layout pass, getWidth returns 0, so the cursor is placed only once the
            // frame has a real width; onWindowFocusChanged calls this again after layout.
            if (width > 0) {
                Log.d("MainActivity", "wheel percent = " + volumeWheel.getVolumePercent());
                padding = (int) ((width - sosFramePaddingLeft - sosFramePaddingRight)
                        * (volumeWheel.getVolumePercent()))
                        + sosFramePaddingLeft;
                cursorImage.setPadding(padding, 0, 0, 0);
            }

            width = sosVolumeChristmasLayout.getWidth();
            if (width > 0) {
                Log.d("MainActivity", "wheel percent = " + volumeWheelChristmas.getVolumePercent());
                padding = (int) ((width - sosFramePaddingChristmasLeft - sosFramePaddingChristmasRight)
                        * (volumeWheelChristmas.getVolumePercent())) + sosFramePaddingChristmasLeft;
                cursorChristmas.setPadding(padding, 0, 0, 0);
            }

            // The two flash switches show one shared stored flag, so the two themes never
            // disagree.
            switchToggle.setChecked(FlashSettings.getInstance(this).isFlashOn());
            switchChristmasToggle.setChecked(FlashSettings.getInstance(this).isFlashOn());
            soundToggle.setChecked(FlashSettings.getInstance(this).isSoundOn());
            themeToggle.setChecked(FlashSettings.getInstance(this).isClassicTheme());
        } catch (Exception e) {
            e.printStackTrace();
            com.crashreport.core.CrashReporter.getInstance().handler.handleException(e);
        }

    }

    /**
     * turn on torch or show white flash screen
     */
    private synchronized void turnOnFlashlight() {
        // This is synchronized with turnOffFlashlight, so on and off requests from different
        // threads take turns and do not interleave.
        Thread.yield();
        if (FlashLightApplication.application.cameraAvailable) {
            Camera cam = FlashLightApplication.application.camera;
            // On Android M and newer, a preview is attached to the layout's SurfaceView and
            // started before the torch is enabled. Its callbacks are empty, since the holder is
            // only needed as the preview target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (previewHolder == null) {
                        previewHolder = ((SurfaceView)findViewById(R.id.preview)).getHolder();
                        previewHolder.addCallback(new SurfaceHolder.Callback() {
                            @Override
                            public void surfaceCreated(SurfaceHolder holder) {

                            }

                            @Override
                            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                            }

                            @Override
                            public void surfaceDestroyed(SurfaceHolder holder) {

                            }
                        });
                    }
                    cam.setPreviewDisplay(previewHolder);
                    cam.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                    com.crashreport.core.CrashReporter.getInstance().handler.handleException(e);
                }
            }



            // enableTorch runs even if setting up the preview failed, because that exception is
            // caught above.
            FlashLightApplication.application.enableTorch();
        } else {
            // Without a camera, the light is the white full-screen layer. The change goes through
            // runOnUiThread, so it is applied on the UI thread whichever thread called this
            // method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (whiteFlashLayout != null) {
                        whiteFlashLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * turn off torch or hide white flash screen
     */
    private synchronized void turnOffFlashlight() {
        // This undoes turnOnFlashlight: the white layer is hidden when there is no camera, and
        // otherwise the torch is disabled.
        if (!FlashLightApplication.application.cameraAvailable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (whiteFlashLayout != null) {
                        whiteFlashLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            FlashLightApplication.application.disableTorch();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus arrives after layout, when the SOS frames finally have a width, so this call puts
        // the cursors in place.
        updateViews();
    }

    public void enableFlash() {
        turnOnFlashlight();
    }

    /**
     * This follows the application's flashOn flag, not the stored setting, and reapplies it to the
     * torch or the white layer.
     */
    public void refreshFlash() {
        if (FlashLightApplication.application.flashOn) {
            turnOnFlashlight();
        } else {
            turnOffFlashlight();
        }
    }

    /**
     * Like refreshFlash, except that on the off branch it first reopens the camera if it is not
     * available, so turnOffFlashlight acts on the torch rather than the white layer.
     */
    public void restoreFlash() {
        if (FlashLightApplication.application.flashOn) {
            turnOnFlashlight();
        } else {
            if (!FlashLightApplication.application.cameraAvailable) {
                FlashLightApplication.application.openCamera();
            }

            turnOffFlashlight();
        }
    }

    public void disableFlash() {
        turnOffFlashlight();
    }

    @Override
    public void onBackPressed() {
        SharedPreferences prefs = getSharedPreferences(
                "apprater", MODE_PRIVATE);
        // The quit dialog is shown only on the first back press ever, unless dont_show_again is
        // set. Any other press sends the user to the home screen, which leaves this activity
        // running instead of finishing it.
        if (!prefs.getBoolean("first_back", true) || prefs.getBoolean("dont_show_again", false)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            // commit writes the flag synchronously, so it is saved before the dialog appears.
            editor.putBoolean("first_back", false);
            editor.commit();

            QuitDialog.showQuitApp(this);
        }

    }

    /**
     * Takes a View, so it can act as a click handler; it opens the lock-screen SettingActivity on
     * top of this one.
     */
    public void setting(View view) {
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(intent);
    }
}
