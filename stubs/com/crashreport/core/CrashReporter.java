// Stand-in for the crash-report service: a handled exception is logged with its stack trace.
package com.crashreport.core;

import android.util.Log;

public class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();
    public final ExceptionHandler handler = new ExceptionHandler();

    public static CrashReporter getInstance() {
        return instance;
    }

    public static class ExceptionHandler {
        public void handleException(Throwable e) {
            Log.e("CrashReporter", "handled exception", e);
        }
    }
}
