package com.peldenex.wifi.api;

import android.os.Handler;
import android.os.Message;

/**
 * An android.os.Handler to process asynchronous events from the PollThread
 *
 */
/*package*/ class wsdPollingHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        // 1 means the poll was answered and resets the miss count; 0 adds a miss, which PollThread
        // compares with 5.
        switch (msg.what) {
            case 1:
                WiFiSDManager.instance.missedPollCount=0;
                break;
            case 0:
                WiFiSDManager.instance.missedPollCount++;
                break;
        }
    }
}
