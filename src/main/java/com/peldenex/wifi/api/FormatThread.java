/*
 * Lays a fresh FAT layout over the card on a background thread and reports progress through
 * onFormatResult as a status, the bytes written and the total bytes. It first asks a running
 * thumbnail or TS job to stop through abortFlag and waits up to 3 s for it. Then it refreshes the
 * device state and checks that the card is ready. FormatLayout supplies the boot, info and FAT
 * buffers. These are written with writeSectors in this order: boot, info, backup boot, backup
 * info, first FAT, second FAT, then a zeroed area. After that, the device cache is flushed, the
 * device info refreshed and a data change announced.
 */
package com.peldenex.wifi.api;

import com.peldenex.wifi.debug.DXTdebug;

import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.DeviceListener;
import unnamed.FormatLayout;

/**
 * Internal class for formatting SD cards
 *
 */
class FormatThread extends Thread {

    final WiFiSDManager manager;

    FormatThread(WiFiSDManager wiFiSDManager) {
        this.manager = wiFiSDManager;
    }

    @Override
    public void run() {
        // The thumbnail and TS loaders notify thumbnailBusy when they finish, so this wait returns
        // on that notify or after 3 s. The TS jobs still queued are then dropped.
        if(WiFiSDManager.thumbnailBusy.get()) {
            WiFiSDManager.abortFlag.set(true);
            synchronized (WiFiSDManager.thumbnailBusy) {
                try {
                    WiFiSDManager.thumbnailBusy.wait(3*1000);

                    DXTdebug.debug_Format("waitingTsThumbnails size:" +manager.tsQueue.size());
                    manager.tsQueue.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A job still running after the wait keeps the card: status 0, and nothing is
            // formatted.
            if(WiFiSDManager.thumbnailBusy.get()) {
                WiFiSDManager.abortFlag.set(false);
                for(DeviceListener listener : manager.deviceListeners)
                    listener.onFormatResult(0,0, 0);
                return;
            }
        }
        // The flag is cleared again because the loaders read abortFlag, and a flag left set would
        // stop the next job.
        WiFiSDManager.abortFlag.set(false);
        manager.refreshDeviceState();

        // Status 0 reports a card that is not ready, and nothing is formatted.
        if(!WiFiSDManager.isCardReady()){
            for(DeviceListener listener : manager.deviceListeners)
                listener.onFormatResult(0,0, 0);
            return;
        }

        DXTdebug.debug_Format("capacity :"+manager.device.getCapacity());
        FormatLayout layout = new FormatLayout(manager.device.getCapacity() , 64, manager.device.getDisk());
        ByteBuffer bootSec = layout.getBootBuffer();
        ByteBuffer infoSector = layout.getInfoBuffer();
        ByteBuffer fat = layout.getFatBuffer();

        // The total counts the boot and info sectors twice each, the FAT twice and 64 zeroed
        // sectors. For example, 512-byte boot and info buffers and a 1 MiB FAT give 2048 + 2097152
        // + 32768 = 2131968.
        int total = (bootSec.capacity() + infoSector.capacity())*2 + fat.capacity()*2+512*64;
        int written = 0;
        for(DeviceListener listener : manager.deviceListeners)
            listener.onFormatResult(1,0, total);
        try {
            // Sector numbers count from the boot sector: the info sector is at +1, and their
            // backups are at +6 and +7.
            int startLbaIndex = layout.getBootSectorIndex();
            bootSec.rewind();
            WiFiSDManager.writeSectors(startLbaIndex, bootSec,manager.device.getDisk());
            written += bootSec.capacity();
            for(DeviceListener listener : manager.deviceListeners)
                listener.onFormatResult(1,written, total);
            infoSector.rewind();
            WiFiSDManager.writeSectors(startLbaIndex+1, infoSector,manager.device.getDisk());
            written += infoSector.capacity();
            for(DeviceListener listener : manager.deviceListeners)
                listener.onFormatResult(1,written, total);

            // backup boot sector and info sector
            bootSec.rewind();
            WiFiSDManager.writeSectors(startLbaIndex+6, bootSec,manager.device.getDisk());
            written += bootSec.capacity();
            for(DeviceListener listener : manager.deviceListeners)
                listener.onFormatResult(1,written, total);
            infoSector.rewind();
            WiFiSDManager.writeSectors(startLbaIndex+7, infoSector,manager.device.getDisk());
            written += infoSector.capacity();
            for(DeviceListener listener : manager.deviceListeners)
                listener.onFormatResult(1,written, total);


            fat.rewind();

            startLbaIndex = layout.getBootSectorIndex() + layout.getFatOffset();
            // The FAT is written in runs of at most 256 sectors. i counts sectors because the
            // position is set to i*512. For example, a 600-sector FAT goes out as 256, 256 and
            // then 88 sectors, the last limit falling back to the buffer's capacity.
            int fatSecs = 256; //256*512= 128k
            for (int i=0; i<layout.getFatSize(); i+=fatSecs) {
                fat.position(i*512);
                if(fat.capacity()>fat.position()+fatSecs*512)
                    fat.limit(fat.position()+fatSecs*512);
                else
                    fat.limit(fat.capacity());
                written+=fat.remaining();

                WiFiSDManager.writeSectors(startLbaIndex+i, fat,manager.device.getDisk());
                for(DeviceListener listener : manager.deviceListeners)
                    listener.onFormatResult(1,written, total);
            }

            fat.rewind();
            // rootDirStart marks where the second FAT copy begins, right after the first. The
            // zeroed area is written one FAT length further on.
            int rootDirStart = layout.getBootSectorIndex() + layout.getFatOffset() + layout.getFatSize();
            // second FAT copy
            for (int i=0; i<layout.getFatSize(); i +=fatSecs) {
                fat.position(i*512);
                if(fat.capacity()>fat.position()+fatSecs*512)
                    fat.limit(fat.position()+fatSecs*512);
                else
                    fat.limit(fat.capacity());
                written+=fat.remaining();
                WiFiSDManager.writeSectors(rootDirStart+i, fat,manager.device.getDisk());
                for(DeviceListener listener : manager.deviceListeners)
                    listener.onFormatResult(1,written, total);

            }
            // clear the root directory
            fat = ByteBuffer.allocate(512*64);
            // The newly allocated 64-sector buffer is all zeros. The last progress call reports
            // the written amount as the total.
            WiFiSDManager.writeSectors(rootDirStart + layout.getFatSize(), fat, manager.device.getDisk());
            for(DeviceListener listener : manager.deviceListeners)
                listener.onFormatResult(1,total, total);
            manager.device.flushCache();
            manager.refreshDeviceInfo();
            DXTdebug.debug_Format("format Done!!");
            WiFiSDManager.notifyDataChanged();
        }catch (IOException e) {
            // A failed write ends the format with status 2 and the progress reached.
            e.printStackTrace();
            for(DeviceListener listener : manager.deviceListeners)
                listener.onFormatResult(2,written, total);
        }
    }
}
