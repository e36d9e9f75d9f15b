/*
 * Static device checks: whether this app's process currently has foreground importance, and
 * whether the screen size class is large or bigger.
 */
package com.SoltaVia.common.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.Configuration;

import java.util.List;

public class DeviceState {
  public static boolean isAppInForeground(Context context) {
    // returns true if this app's process is in the foreground
    ActivityManager activityManager = (ActivityManager) context
        .getApplicationContext()
        .getSystemService(Context.ACTIVITY_SERVICE);

    String packageName = context.getApplicationContext().getPackageName();

    List<RunningAppProcessInfo> processes = activityManager
        .getRunningAppProcesses();

    // getRunningAppProcesses may return null, and that is treated as not being in the foreground.
    if (processes == null) return false;

    for (RunningAppProcessInfo process : processes) {
      // A process matches only when its name equals the package name, so only the app's default
      // process is considered.
      if (process.processName.equals(packageName)) {
        if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
          return true;
      }
    }

    return false;

  }

  public static boolean isTablet(Context ctx) {
    // The masked size values rise from small through normal and large to xlarge, so both large and
    // xlarge screens count as tablets here.
    return (ctx.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }
}
