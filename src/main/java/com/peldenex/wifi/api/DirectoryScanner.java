/*
 * Waits on its own thread until the device's file system exists. Then, holding the file system's
 * monitor, it resets the manager's current path to the root, lists the root directory through the
 * manager and hands the result to each file load listener via onScanNewFile. Exceptions are only
 * printed.
 */
package com.peldenex.wifi.api;

import de.waldheinz.fs.FsDirectory;

import unnamed.FileLoadListener;

/**
 * WiFiSDManager files scanning thread
 *
 */
class DirectoryScanner extends Thread {
    final WiFiSDManager manager;

    /**
     * Thread constructor
     *
     * @param wiFiSDManager a reference to WiFiSDManager instance
     *
     */
    DirectoryScanner(WiFiSDManager wiFiSDManager) {
        super();
        manager=wiFiSDManager;
    }

    @Override
    public void run() {
        // Polls every 100 ms with no time limit, so the loop ends only once a file system has been
        // set.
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
                manager.currentPath = "";
                FsDirectory dir=manager.listDirectory(manager.device.fileSystem.getRoot());
                for(FileLoadListener listener : manager.fileLoadListeners)
                    listener.onScanNewFile(dir);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

    }
}
