package com.peldenex.wifi.api;

import de.waldheinz.fs.FsFile;

import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.DeviceListener;

/**
 * Internal class for writing file data to the SD card
 *
 */
class FileWriteThread extends Thread {
    final FsFile file;
    final long offset;
    final ByteBuffer data;
    final WiFiSDManager manager;



    /**
     * Class constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     * @param file a reference to the file to write data to
     * @param offset file offset to write data to
     * @param data ByteBuffer with the data to write to the file
     */
    FileWriteThread(WiFiSDManager wiFiSDManager, FsFile file, long offset, ByteBuffer data) {
        super();
        manager=wiFiSDManager;
        this.file = file;
        this.offset=offset;
        this.data=data;
    }

    /**
     * Write failures are never thrown to the caller; they only reach listeners as callbacks or get
     * printed.
     */
    @Override
    public void run(){
        try {
            file.write(offset, data);
            for(DeviceListener listener : manager.deviceListeners){
                // Each listener runs in its own try, so one failing listener does not stop the
                // rest.
                try {
                    listener.onFileWriteDone(file);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }catch(IOException e){
            e.printStackTrace();
            // Only an IOException whose message starts with "FAT Full" is reported, as error 1
            // "Disk Full". Other failures are only printed.
            if(e.getMessage() != null && e.getMessage().startsWith("FAT Full")) {
                for(DeviceListener listener: manager.deviceListeners) {
                    try {
                        listener.onFileWriteError(1, "Disk Full");
                    }catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
