package com.peldenex.wifi.api;

import unnamed.StatusFrame;

/**
 * A thread for synchronous dispatching of notifications about new StatusFrame packets
 *
 */
class StatusDispatcher extends Thread {

    final WiFiSDManager manager;

    /**
     * Class constructor
     *
     * @param wiFiSDManager a reference to WiFiSDManager instance
     *
     */
    /*package*/ StatusDispatcher(WiFiSDManager wiFiSDManager) {
        super();
        manager=wiFiSDManager;
    }

    /**
     * Never exits. It drains every queued frame while holding the statusQueue lock, so producers
     * block until the drain finishes.
     */
    @Override
    public void run() {
        while(true){
            synchronized (manager.statusQueue){
                while(manager.statusQueue.size()>0){
                    StatusFrame status = manager.statusQueue.get(0);
                    manager.statusQueue.remove(0);
                    manager.handleStatusFrame(status);
                }
                try{
                    // Wait releases the lock until a producer calls notify on statusQueue.
                    manager.statusQueue.wait();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
