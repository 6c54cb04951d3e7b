package com.peldenex.wifi.api;

import android.os.HandlerThread;

/**
 * The manager's looper thread, which owns the poll handler, and its ticker: every 100 ms the
 * manager searches, polls, sends heartbeats and starts the next queued loader, until the looper
 * quits.
 */
class HouseKeepTimer extends HandlerThread {
    static final int TICK = 100;
    final WiFiSDManager manager;

    HouseKeepTimer(WiFiSDManager manager) {
        super("HouseKeepTimer");
        this.manager = manager;
        setDaemon(true);
    }

    @Override
    protected void onLooperPrepared() {
        manager.pollHandler = new wsdPollingHandler();
        Thread ticker = new Thread("HouseKeepTick") {
            @Override
            public void run() {
                for (int tick = 0; HouseKeepTimer.this.isAlive(); tick++) {
                    manager.houseKeep(tick);
                    try {
                        sleep(TICK);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        ticker.setDaemon(true);
        ticker.start();
    }
}
