/*
 * Turns the system's close-system-dialogs broadcast into callbacks for the home key and the
 * recent-apps key. The receiver is created only by setListener, so startWatch and stopWatch do
 * nothing until a listener has been set. Call startWatch to register against the constructor's
 * context and stopWatch to unregister it.
 */
package com.SoltaVia.FlashLightSuper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 监听Home键
 */
public class HomeWatcher {

    public interface Callback {
        void onRecentAppsPressed();

        void onHomePressed();
    }

    private Context context;
    private IntentFilter filter;
    private Callback listener;
    private ReasonReceiver receiver;

    class ReasonReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        /**
         * Only broadcasts that carry a reason extra are looked at. Reasons other than the two
         * matched below are logged and otherwise ignored.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(reasonExtra);
                if (reason != null) {
                    Log.e("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals(homeKeyReason)) {
                            listener.onHomePressed();
                        } else if (reason.equals(recentAppsReason)) {
                            listener.onRecentAppsPressed();
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    public HomeWatcher(Context context) {
        this.context = context;
        // The filter matches only the action that onReceive checks, so the action test there
        // filters nothing further.
        filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    public void setListener(Callback listener) {
        this.listener = listener;
        // Creating the receiver here is what enables startWatch. Each call replaces the previous
        // receiver instance, so set the listener before starting the watch.
        receiver = new ReasonReceiver();
    }


    public void startWatch() {
        if (receiver != null) {
            // The receiver is registered on the context given to the constructor, and stopWatch
            // unregisters it from that same context.
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            try {
                // Android throws IllegalArgumentException when unregistering a receiver that is
                // not registered. Swallowing it lets stopWatch be called without a matching
                // startWatch.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }
}
