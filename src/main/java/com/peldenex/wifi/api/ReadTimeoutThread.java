package com.peldenex.wifi.api;

import unnamed.DeviceListener;

/**
 * Internal class that waits for SD data to become ready and reports an error if it is not
 *
 */
class ReadTimeoutThread extends Thread {
    final HouseKeepTimer timer;

    ReadTimeoutThread(HouseKeepTimer timer) {
        super();
        this.timer =timer;
    }

    @Override
    public void run() {
        // Polls every 100 ms until dataReady is set, for 30 s at most.
        for(int waited = 0; !timer.manager.dataReady && waited < 30 * 1000; waited += 100) {
            try {
                sleep(100);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        if(!timer.manager.dataReady) {
            for(DeviceListener listener  : timer.manager.deviceListeners)
                listener.onDeviceError(100, "error on reading SD data");
        }

    }

}
