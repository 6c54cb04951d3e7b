package com.peldenex.wifi.api;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The manager's looper thread: it owns the poll handler and, every 100 ms, lets the manager
 * search, poll, send heartbeats and start the next queued loader.
 */
class HouseKeepTimer extends HandlerThread {
    static final int TICK = 100;
    final WiFiSDManager manager;
    private Handler handler;
    private int ticks;

    HouseKeepTimer(WiFiSDManager manager) {
        super("HouseKeepTimer");
        this.manager = manager;
        setDaemon(true);
    }

    @Override
    protected void onLooperPrepared() {
        manager.pollHandler = new wsdPollingHandler();
        handler = new Handler(getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                manager.houseKeep(ticks++);
                handler.postDelayed(this, TICK);
            }
        });
    }
}
