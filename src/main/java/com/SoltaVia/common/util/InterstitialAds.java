/*
 * Shows full-screen interstitial ads through two chains of five InterstitialAd objects, one per
 * unit id. The primary chain, built by initAds, loads on demand from showInterstitial. Each failed
 * load starts the next ad in the chain, and the first one to load while a show is pending puts a
 * loading overlay on MainActivity and shows after showDelayMs. The alternate chain, built by
 * initAltAds, prefetches after an ad closes or after the primary chain is exhausted, and parks its
 * first success in readyAd so the next request can show at once. Static flags shared by every
 * listener track what is pending, open and already shown.
 */
package com.SoltaVia.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.SoltaVia.FlashLightSuper.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAds {
  /**
   * Primary chain: firstAd loads first, and each failed load hands off to the next ad, ending with
   * fifthAd.
   */
  private static InterstitialAd firstAd, secondAd, thirdAd, fourthAd,
      fifthAd;
  /**
   * Alternate prefetch chain, with the same order and unit ids. readyAd holds whichever loaded ad,
   * from either chain, is waiting to be shown.
   */
  private static InterstitialAd altFirstAd, altSecondAd, altThirdAd,
      altFourthAd, altFifthAd, readyAd;
  private static Context appContext;
  /**
   * Both chains use these ids position by position, for example altThirdAd and thirdAd both get
   * thirdUnitId.
   */
  public static String firstUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  public static String secondUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  public static String thirdUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  public static String fourthUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  public static String fifthUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  /**
   * waitingForAd is true while a load requested by showInterstitial is in flight. altLoading keeps
   * loadAltAd from starting the alternate chain a second time while it is still running.
   */
  public static boolean waitingForAd = false, altLoading = false;
  /**
   * showPending marks a requested show that is not yet satisfied. adOpened is true while an ad is
   * on screen and blocks any other show.
   */
  public static boolean showPending = false, adOpened = false;
  /**
   * adsEnabled starts false, so nothing is shown until other code sets it. shownOnce is set after
   * the first show and is never cleared in this class, so showAd calls show at most once while it
   * stays set.
   */
  public static boolean adsEnabled = false, shownOnce = false;
  /**
   * Milliseconds between making the loading overlay visible and calling showAd.
   */
  public static int showDelayMs = 800;
  private static Handler handler = new Handler();

  /**
   * Clears the waiting flag and hides the overlay. hideAdView dereferences MainActivity.instance,
   * so failures go to the crash reporter instead of propagating.
   */
  public static void resetWaiting() {
    try {
      waitingForAd = false;
      hideAdView();
    } catch (Exception e) {
      com.crashreport.core.CrashReporter.getInstance().handler.handleException(e);
    }
  }

  /**
   * The 5000 ms hide timer is posted before the guard, so the overlay is removed even when show is
   * skipped. Example: with showDelayMs at 800, the overlay is visible for at most about 5.8 s
   * after the request.
   */
  private static void showAd(final InterstitialAd ad) {
    try {
      new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
        public void run() {
          try {
            hideAdView();
          } catch (Exception e) {
          }
        }
      }, 5000);
      if (adsEnabled && !adOpened && !shownOnce) {
        ad.show();
        shownOnce = true;
      }
    } catch (Exception e) {
      com.crashreport.core.CrashReporter.getInstance().handler.handleException(e);
    }
  }

  /**
   * Called from every onAdOpened. Clearing showPending and waitingForAd keeps a load that finishes
   * later from triggering a second show.
   */
  private static void markAdOpened() {
    adOpened = true;
    showPending = false;
    waitingForAd = false;
    shownOnce = true;
  }

  /**
   * After an ad closes, this hides the overlay and starts prefetching the alternate chain so that
   * readyAd is filled for the next request.
   */
  private static void markAdClosed() {
    adOpened = false;
    waitingForAd = false;
    shownOnce = true;
    hideAdView();
    loadAltAd();
  }

  /**
   * Requires MainActivity.instance and both of its views to be non-null.
   */
  public static void hideAdView() {
    MainActivity.instance.fullscreenLoadAdView.setVisibility(View.GONE);
    MainActivity.instance.adProgressWheel.hide();
  }

  public static void showInterstitial() {
    showPending = true;
    // showPending stays true on every path, so a primary-chain listener that loads later still
    // knows a show was asked for.
    if (adsEnabled && !adOpened) {

      // Fast path: a prefetched ad is shown after the overlay delay. readyAd is cleared inside the
      // runnable so the same ad is not shown again.
      if (readyAd != null && readyAd.isLoaded()) {
        MainActivity.instance.fullscreenLoadAdView.setVisibility(View.VISIBLE);
        MainActivity.instance.adProgressWheel.show();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            showAd(readyAd);
            readyAd = null;
          }

        }, showDelayMs);
        return;
      }

      // Slow path: the load starts at firstAd, and the listener of whichever chain ad succeeds
      // does the showing.
      waitingForAd = true;
      if (firstAd == null) {
        firstAd = new InterstitialAd(appContext);
        firstAd.setAdUnitId(firstUnitId);
      } else {
        firstAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
            .build());
      }
    }
  }

  /**
   * Does nothing if an ad is already parked or the chain is already running. Otherwise the load
   * starts at altFirstAd, and each listener moves to the next ad on failure.
   */
  public static void loadAltAd() {
    if (readyAd != null)
      return;
    if (altLoading)
      return;
    // altLoading is cleared only when an alternate ad loads, opens or closes, or when altFifthAd
    // fails to load, or in the first four alternate ads' open and close handlers.
    altLoading = true;
    altFirstAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder()
        .build());
  }

  public static void initAltAds(Activity c) {

    altFirstAd = new InterstitialAd(c);
    altFirstAd.setAdUnitId(firstUnitId);
    altSecondAd = new InterstitialAd(c);
    altSecondAd.setAdUnitId(secondUnitId);

    altThirdAd = new InterstitialAd(c);
    altThirdAd.setAdUnitId(thirdUnitId);
    altFourthAd = new InterstitialAd(c);
    altFourthAd.setAdUnitId(fourthUnitId);

    altFifthAd = new InterstitialAd(c);
    altFifthAd.setAdUnitId(fifthUnitId);

    // Each alternate listener follows the same pattern: on load it parks the ad in readyAd and
    // ends loading, on failure it starts the next ad, and on open or close it updates the shared
    // flags.
    altFirstAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        readyAd = altFirstAd;
        altLoading = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        altSecondAd.loadAd(
            new com.google.android.gms.ads.AdRequest.Builder().build());
      }

      @Override
      public void onAdOpened() {
        altLoading = false;
        markAdOpened();

      }

      @Override
      public void onAdClosed() {
        altLoading = false;
        markAdClosed();
      }
    });

    altSecondAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        readyAd = altSecondAd;
        altLoading = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        altThirdAd.loadAd(
            new com.google.android.gms.ads.AdRequest.Builder().build());
      }

      @Override
      public void onAdOpened() {
        altLoading = false;
        markAdOpened();

      }

      @Override
      public void onAdClosed() {
        altLoading = false;
        markAdClosed();
      }
    });

    altThirdAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        readyAd = altThirdAd;
        altLoading = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        altFourthAd.loadAd(
            new com.google.android.gms.ads.AdRequest.Builder().build());
      }

      @Override
      public void onAdOpened() {
        altLoading = false;
        markAdOpened();
      }

      @Override
      public void onAdClosed() {
        altLoading = false;
        markAdClosed();

      }
    });

    altFourthAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        readyAd = altFourthAd;
        altLoading = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        altFifthAd.loadAd(
            new com.google.android.gms.ads.AdRequest.Builder().build());
      }

      @Override
      public void onAdOpened() {
        altLoading = false;
        markAdOpened();
      }

      @Override
      public void onAdClosed() {
        altLoading = false;
        markAdClosed();
      }
    });

    altFifthAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        readyAd = altFifthAd;
        altLoading = false;
      }

      // End of the alternate chain: readyAd stays null and altLoading is cleared, so the next
      // loadAltAd starts over from altFirstAd.
      @Override
      public void onAdFailedToLoad(int errorCode) {
        altLoading = false;
        adOpened = false;
        waitingForAd = false;
      }

      @Override
      public void onAdOpened() {
        waitingForAd = false;
        markAdOpened();
      }

      @Override
      public void onAdClosed() {
        altLoading = false;
        markAdClosed();
      }
    });

  }

  /**
   * Stores the Activity statically as appContext and builds the primary chain. The listeners below
   * use MainActivity.instance for the overlay views.
   */
  public static void initAds(Activity c) {
    appContext = c;
    firstAd = new InterstitialAd(c);
    firstAd.setAdUnitId(firstUnitId);
    secondAd = new InterstitialAd(c);
    secondAd.setAdUnitId(secondUnitId);
    thirdAd = new InterstitialAd(c);
    thirdAd.setAdUnitId(thirdUnitId);
    fourthAd = new InterstitialAd(c);
    fourthAd.setAdUnitId(fourthUnitId);
    fifthAd = new InterstitialAd(c);
    fifthAd.setAdUnitId(fifthUnitId);

    firstAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        // The overlay appears only when a show was requested. If the show is no longer allowed,
        // because ads are disabled or another ad is open, the loaded ad is parked in readyAd for
        // the next request.
        if (showPending) {
          MainActivity.instance.fullscreenLoadAdView
              .setVisibility(View.VISIBLE);
          MainActivity.instance.adProgressWheel.show();
          showPending = false;
          if (adsEnabled && !adOpened) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                showAd(firstAd);
              }
            }, showDelayMs);
          } else {
            hideAdView();
            readyAd = firstAd;
          }
        }
        // This is cleared whether or not the ad was shown. A load that arrives after showPending
        // was cleared is neither shown nor parked.
        waitingForAd = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        // Failure moves to the next ad in the chain, and the same hand-off repeats through
        // fifthAd. Example: if all five fail, the loads run first, second, third, fourth, fifth,
        // and then the alternate chain begins.
        secondAd.loadAd(
            new com.google.android.gms.ads.AdRequest.Builder().build());
      }

      @Override
      public void onAdOpened() {
        markAdOpened();
      }

      @Override
      public void onAdClosed() {
        markAdClosed();
      }
    });

    secondAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        if (showPending) {
          MainActivity.instance.fullscreenLoadAdView
              .setVisibility(View.VISIBLE);
          MainActivity.instance.adProgressWheel.show();
          showPending = false;
          if (adsEnabled && !adOpened) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                showAd(secondAd);
              }
            }, showDelayMs);
          } else {
            hideAdView();
            readyAd = secondAd;
          }
        }
        waitingForAd = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        thirdAd.loadAd(
            new com.google.android.gms.ads.AdRequest.Builder().build());
      }

      @Override
      public void onAdOpened() {
        markAdOpened();
      }

      @Override
      public void onAdClosed() {
        markAdClosed();
      }
    });

    thirdAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        if (showPending) {
          MainActivity.instance.fullscreenLoadAdView
              .setVisibility(View.VISIBLE);
          MainActivity.instance.adProgressWheel.show();
          showPending = false;
          if (adsEnabled && !adOpened) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                showAd(thirdAd);
              }
            }, showDelayMs);
          } else {
            hideAdView();
            readyAd = thirdAd;
          }
        }
        waitingForAd = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        fourthAd.loadAd(
            new com.google.android.gms.ads.AdRequest.Builder().build());
      }

      @Override
      public void onAdOpened() {
        markAdOpened();
      }

      @Override
      public void onAdClosed() {
        markAdClosed();
      }
    });

    fourthAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        if (showPending) {
          MainActivity.instance.fullscreenLoadAdView
              .setVisibility(View.VISIBLE);
          MainActivity.instance.adProgressWheel.show();
          showPending = false;
          if (adsEnabled && !adOpened) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                showAd(fourthAd);
              }
            }, showDelayMs);
          } else {
            hideAdView();
            readyAd = fourthAd;
          }
        }
        waitingForAd = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        fifthAd.loadAd(
            new com.google.android.gms.ads.AdRequest.Builder().build());
      }

      @Override
      public void onAdOpened() {
        markAdOpened();
      }

      @Override
      public void onAdClosed() {
        markAdClosed();

      }
    });

    fifthAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        if (showPending) {
          MainActivity.instance.fullscreenLoadAdView
              .setVisibility(View.VISIBLE);
          MainActivity.instance.adProgressWheel.show();
          showPending = false;
          if (adsEnabled && !adOpened) {
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                showAd(fifthAd);
              }
            }, showDelayMs);
          } else {
            hideAdView();
            readyAd = fifthAd;
          }
        }
        waitingForAd = false;
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        // When the whole primary chain fails, the pending request is dropped and the overlay
        // hidden. The alternate chain then tries to fill readyAd for the next showInterstitial.
        showPending = false;
        waitingForAd = false;
        hideAdView();
        loadAltAd();
      }

      @Override
      public void onAdOpened() {
        markAdOpened();
      }

      @Override
      public void onAdClosed() {
        markAdClosed();

      }
    });

  }

}
