/*
 * Waits without limit, in 100 ms steps, until the device's file system exists. Then, holding its
 * monitor, it asks the manager for the first entry under the root. If one is found, it passes it
 * to each file load listener through onFileLoading with both numbers set to 0. A null entry gives
 * no callback, and exceptions are only printed.
 */
package com.peldenex.wifi.api;

import de.waldheinz.fs.FsDirectoryEntry;

import unnamed.FileLoadListener;

/**
 * WiFiSDManager thread that reports the first file entry of the file system
 */
class RootFileLoader extends Thread {
    final WiFiSDManager manager;

    /**
     * Thread constructor
     *
     * @param wiFiSDManager a reference to WiFiSDManager instance
     *
     */
    /*package*/ RootFileLoader(WiFiSDManager wiFiSDManager) {
        super();
        manager=wiFiSDManager;
    }

    @Override
    public void run() {
        while(manager.device.fileSystem==null){
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(manager.device.fileSystem==null)
            return;
        synchronized (manager.device.fileSystem){
            try {
                FsDirectoryEntry entry=manager.findFirstEntry(manager.device.fileSystem.getRoot());
                if(entry!=null) {
                    for(FileLoadListener listener : manager.fileLoadListeners)
                        listener.onFileLoading(entry, 0, 0);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
