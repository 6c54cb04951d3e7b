/*
 * Builds an 80 by 80 thumbnail for the file at the head of the manager's thumbnail queue. It reads
 * the file from the start in chunks and, after each read, has readThumbnailInfo parse all the
 * bytes gathered so far. Files that RawImageParser judges raw by name get no callback. For other
 * files, listeners get onThumbnailImageLoaded after the loop, with a null bitmap when nothing was
 * found. The job is then removed and thumbnailBusy is cleared and notified, which releases a
 * format waiting on it.
 */
package com.peldenex.wifi.api;

import de.waldheinz.fs.FsDirectoryEntry;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import unnamed.FileLoadListener;
import unnamed.RawImageParser;

/**
 * WiFiSDManager thumbnails loading thread
 *
 */
class ThumbnailLoader extends Thread {
    final WiFiSDManager manager;

    /**
     * Thread constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     *
     */
    ThumbnailLoader(WiFiSDManager wiFiSDManager) {
        super();
        manager=wiFiSDManager;
    }

    @Override
    public void run() {
        try {
            FsDirectoryEntry entry=manager.thumbnailQueue.get(0);
            if(!RawImageParser.isRawFile(entry.getName())) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // length counts 512-byte sectors, rounded up, so a 1000-byte file gives 2.
                int length = (int) Math.ceil((float)entry.getFile().getLength()/512);
                int offset = 0;

                boolean isFirst = true;
                int chunk;
                ThumbnailInfo retInfo=new ThumbnailInfo();
                // only the first 512 KB of the file are searched for a thumbnail
                while (length > 0 && offset<512 * 1024) {
                    // Once FAT parameters are known, the first read is 24 sectors and later reads
                    // are two clusters; without them, every read is 64 sectors. For example, with
                    // 64 sectors per cluster the reads are 24 sectors, then 128 sectors each.
                    chunk = 64;
                    if(isFirst){
                        if(manager.device.fatParams != null)
                            chunk = 24;
                        chunk = Math.min(length, chunk);
                        isFirst = false;
                    }else{
                        if(manager.device.fatParams != null)
                            chunk = 2*manager.device.fatParams.sectorsPerCluster;
                        chunk = Math.min(length, chunk);
                    }
                    int chunkSize=512 * chunk;
                    // The final chunk is cut to the bytes left in the file, so a read never asks
                    // for more than the file holds.
                    if(chunkSize+offset>entry.getFile().getLength())
                        chunkSize=(int)(entry.getFile().getLength()-offset);
                    ByteBuffer buf= ByteBuffer.allocate(chunkSize);
                    entry.getFile().read(offset,buf);
                    buf.rewind();
                    byte[] data=buf.array();
                    out.write(data);
                    try {
                        // Parse errors are ignored and the earlier result is kept, so a header
                        // that is only partly read simply leads to the next read.
                        retInfo=manager.readThumbnailInfo(entry, out, 80, 80);
                    } catch (Exception e) {
                    }
                    if(retInfo.findDone || retInfo.bmp!=null)
                        break;
                    length -= chunk;
                    offset += chunkSize;
                    // The abort request is consumed here so that it stops only this job, and the
                    // result found so far still goes to the listeners.
                    if(WiFiSDManager.abortFlag.get()) {
                        WiFiSDManager.abortFlag.set(false);
                        break;
                    }
                }
                for(FileLoadListener listener : manager.fileLoadListeners){
                    listener.onThumbnailImageLoaded(entry,retInfo.bmp);
                }
            }
            manager.thumbnailQueue.remove(0);
            WiFiSDManager.thumbnailBusy.set(false);
        }catch(Exception ex){
            ex.printStackTrace();
            if(manager.thumbnailQueue.size()>0)
                manager.thumbnailQueue.remove(0);
            WiFiSDManager.thumbnailBusy.set(false);
        }
        // The notify runs on every path, so a format waiting on thumbnailBusy always gets woken.
        synchronized (WiFiSDManager.thumbnailBusy) {
            WiFiSDManager.thumbnailBusy.notify();
        }
    }
}
