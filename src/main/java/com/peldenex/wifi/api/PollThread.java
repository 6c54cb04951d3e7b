/*
 * Sends one poll request, then waits up to 2 s on the shared pollCondition while holding pollLock.
 * It tells pollHandler the outcome: message 1 if the poll was answered, 0 if it was missed. Once
 * five or more polls have already been missed, listeners get onNoReceivePacket(true) instead of
 * message 0. pollRunning stays set until the cycle ends.
 */
package com.peldenex.wifi.api;

import android.os.Message;

import java.util.concurrent.TimeUnit;

import unnamed.DeviceListener;

/**
 * WSD Receiver polling thread
 *
 */

class PollThread extends Thread {
    final WiFiSDManager manager;

    PollThread(WiFiSDManager wiFiSDManager, String name) {
        super(name);
        this.manager = wiFiSDManager;
    }

    @Override
    public void run(){
        WiFiSDManager.pollLock.lock();
        // This is reset before the request is sent, so an answer from an earlier cycle is not
        // counted for this one.
        manager.pollAnswered =false;
        manager.pollRunning.set(true);
        manager.sendPollRequest();

        boolean needNote=true;
        try {
            WiFiSDManager.pollCondition.await(2, TimeUnit.SECONDS);
            if(manager.pollAnswered) {
                Message msg = manager.pollHandler.obtainMessage(1);
                manager.pollHandler.sendMessage(msg);
                needNote=false;
            }else{
                if(manager.missedPollCount >= 5) {
                    for(DeviceListener listener : manager.deviceListeners)
                        listener.onNoReceivePacket(true);

                }else{
                    Message msg = manager.pollHandler.obtainMessage(0);
                    manager.pollHandler.sendMessage(msg);
                }
            }
        } catch (InterruptedException e) {
            needNote=false;
            e.printStackTrace();
        }
        WiFiSDManager.pollLock.unlock();

        // After an answer or an interrupt, a further wait of up to 2 s keeps pollRunning set that
        // much longer before the cycle ends.
        if(!needNote){
            WiFiSDManager.pollLock.lock();
            try {
                WiFiSDManager.pollCondition.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            WiFiSDManager.pollLock.unlock();
        }
        manager.pollRunning.set(false);
    }
}
