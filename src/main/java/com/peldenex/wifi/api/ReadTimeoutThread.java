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
        // Polls every 100 ms with no time limit until dataReady is set.
        while(!timer.manager.dataReady) {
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
