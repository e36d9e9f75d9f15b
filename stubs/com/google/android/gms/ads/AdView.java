// Stand-in for the ad service's banner view: a plain grey placeholder once a load is answered
// with an ad (see AdRequest).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View, whereas the real banner is a ViewGroup that holds the ad.
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.answer(listener, new Runnable() {
            @Override
            public void run() {
                setBackgroundColor(0xFF9E9E9E);
            }
        });
    }
}
