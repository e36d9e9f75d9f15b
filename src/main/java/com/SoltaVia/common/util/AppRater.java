/*
 * Decides whether to show the rating dialog by counting launches in a private preferences file. It
 * never prompts on large screens, while an interstitial ad is open, or before the main session has
 * started.
 */
package com.SoltaVia.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.SoltaVia.FlashLightSuper.MainActivity;

public class AppRater {
  public static void maybeShowRate(final Context mContext) {
    // shouldPrompt is tested first, so every call bumps the launch counter even when a later
    // condition blocks the dialog.
    if (shouldPrompt(mContext) && MainActivity.sessionStarted
        && !InterstitialAds.adOpened
        && !DeviceState.isTablet(mContext))
      RateDialog.show(mContext);
  }

  private static boolean shouldPrompt(final Context mContext) {
    // Get the preferences
    final SharedPreferences prefs = mContext.getSharedPreferences("apprater",
        Context.MODE_PRIVATE);

    // Once dont_show_again is true, the counter stops advancing and this method always returns
    // false. That flag is not written in this class.
    if (prefs.getBoolean("dont_show_again", false) == false) {
      SharedPreferences.Editor editor = prefs.edit();
      // Increment launch counter
      final long launch_count = prefs.getLong("running_count", 0) + 1;
      editor.putLong("running_count", launch_count);
      editor.commit();
      // Wait at least 2 runs before prompting
      if (launch_count >= 2) return true;
    }

    return false;
  }
}
