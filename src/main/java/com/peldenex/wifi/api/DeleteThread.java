/*
 * Deletes one file entry from the card's FAT file system on its own thread and reports the outcome
 * to every device listener through onDeleteFileResult. Status 0 means the card was not ready, 1
 * means the entry was removed, the file system flushed and a data change announced, and 2 means
 * the removal or the flush threw.
 */
package com.peldenex.wifi.api;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;

import java.io.IOException;

import unnamed.DeviceListener;

/**
 * Internal class for deleting a file from the SD card
 *
 */
class DeleteThread extends Thread {
    final WiFiSDManager manager;
    final FsDirectoryEntry fsDirectoryEntry;
    DeleteThread(WiFiSDManager wiFiSDManager, FsDirectoryEntry fsDirectoryEntry) {
        manager=wiFiSDManager;
        this.fsDirectoryEntry=fsDirectoryEntry;

    }

    @Override
    public void run() {
        if(!WiFiSDManager.isCardReady()){
            for(DeviceListener listener : manager.deviceListeners)
                listener.onDeleteFileResult(0,0, 0);
            return;
        }
        // Entries that are not files, such as directories, are skipped, and no listener is called
        // for them.
        if(fsDirectoryEntry.isFile()) {
            FsDirectory dir=fsDirectoryEntry.getParent();
            try {
                dir.remove(fsDirectoryEntry.getName());
                manager.device.fileSystem.flush();
                WiFiSDManager.notifyDataChanged();
                for(DeviceListener listener : manager.deviceListeners)
                    listener.onDeleteFileResult(1,0, 0);
            }catch(IOException ex) {
                for(DeviceListener listener : manager.deviceListeners)
                    listener.onDeleteFileResult(2,0, 0);
                ex.printStackTrace();
            }
        }
    }
}
