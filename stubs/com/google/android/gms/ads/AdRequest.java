// Stand-in for the ad service's AdRequest (no ad network here): every load answers "no fill" on
// the main thread, unless a test's own call sets fill, when it answers onAdLoaded.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    /**
     * Only a test's own call sets it.
     */
    public static boolean fill = false;

    /**
     * The real request only carries targeting to loadAd. This one answers the listener itself and
     * takes fill when the call is made.
     */
    void answer(final AdListener listener, final Runnable onLoaded) {
        final boolean loaded = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    onLoaded.run();
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
