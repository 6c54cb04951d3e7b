/*
 * Forwards the system's screen-on, screen-off and user-present broadcasts to one
 * ScreenStateListener. register stores the listener and then registers the receiver on the given
 * context, and unregister removes that same receiver, so the two calls are meant to be paired.
 */
package com.example.administrator.lc_dvr.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and user present (unlocked) to one listener.
 */
public class ScreenListener {
    private final Context context;
    private ScreenStateListener listener;
    /**
     * Made once for each ScreenListener, so unregister removes exactly the receiver that register
     * added.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // register sets listener before it registers the receiver, so listener is already
                // set when a broadcast arrives.
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    };

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void register(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so this needs an earlier register.
        context.unregisterReceiver(receiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
