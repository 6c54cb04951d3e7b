package com.peldenex.wifi.api;

import unnamed.ReportPacket;

/**
 * A thread that hands queued report packets over to the pending report slot
 *
 */
class ReportDispatcher extends Thread {
    final WiFiSDManager manager;

    /**
     * Class constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     *
     */
    ReportDispatcher(WiFiSDManager wiFiSDManager) {
        super();
        manager=wiFiSDManager;
    }

    /**
     * Never exits. Only one report can be pending at a time.
     */
    @Override
    public void run() {
        while(true) {
            synchronized (manager.reportQueue) {
                while(manager.reportQueue.size()>0) {
                    // A report dequeued while pendingReport is still set is removed without being
                    // stored.
                    if(WiFiSDManager.pendingReport==null){
                        WiFiSDManager.pendingReport=(ReportPacket) manager.reportQueue.get(0);
                        synchronized (WiFiSDManager.lockObject){
                            // Wakes whichever thread waits on lockObject for the new pending
                            // report.
                            WiFiSDManager.lockObject.notify();
                        }
                    }
                    manager.reportQueue.remove(0);
                }
                try{
                    // Sleeps until a producer notifies reportQueue.
                    manager.reportQueue.wait();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
