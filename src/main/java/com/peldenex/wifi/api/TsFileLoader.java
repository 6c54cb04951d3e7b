/*
 * Finds the play time, and optionally a first-frame thumbnail, of the TS file at the head of the
 * manager's tsQueue. It scans from the start in 80-packet reads through parseTsData until the PAT
 * and the first video packet are found. It then reads backwards from the end in 500-packet blocks
 * through parseTsPayload until the last PTS is found, and turns the PTS gap into whole seconds.
 * Listeners get onGetTsFileTime and then, with thumbnails enabled, onGetTsFileThumbnail.
 * thumbnailBusy is released before decoding. abortFlag or cancelTsFlag ends the job without
 * reporting.
 */
package com.peldenex.wifi.api;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import de.waldheinz.fs.FsDirectoryEntry;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import unnamed.FileLoadListener;

/**
 * WiFiSDManager TS file loading thread
 *
 */
class TsFileLoader extends Thread {
    final WiFiSDManager manager;

    /**
     * Thread constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     *
     */
    TsFileLoader(WiFiSDManager wiFiSDManager) {
        super();
        manager=wiFiSDManager;
    }

    @Override
    public void run() {
        UdriverFileInfoWithFS job = null;
        try {
            // The job stays in the queue while it runs. It is removed when a time is reported,
            // when the file is empty, or by the exception handler; an aborted or cancelled job is
            // left at the head.
            job = manager.tsQueue.get(0);
            FsDirectoryEntry entry= job.fsDirectoryEntry;
            UdriverFileInfo udriverFileInfo = job.udriverFileInfo;

            // Empty files are dequeued without any listener callback, and busy is released.
            if(entry.getFile().getLength()>0) {

                TsFileInfo retInfo = new TsFileInfo(false);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int length = (int) Math.ceil((float) entry.getFile().getLength()/512);
                int offset = 0;

                int chunk;
                boolean reachedEnd = false;
                boolean scanned;
                boolean aborted;
                // scan the head of the file until the PAT and the first video packet are found
                while (true) {
                    // The head scan ends once findPat and findFirstVideoPacket are both set.
                    if (retInfo.findPat & retInfo.findPat & retInfo.findFirstVideoPacket) {
                        scanned = true;
                        aborted = false;
                        break;
                    }
                    // Each read is 80 TS packets of 188 bytes, 15040 bytes in all, cut at the end
                    // of the file. out keeps every byte read, so parseTsData always gets the whole
                    // stream gathered since offset 0.
                    chunk = 80 * 188;
                    if(offset+chunk>entry.getFile().getLength())
                        chunk=(int)(entry.getFile().getLength()-offset);
                    ByteBuffer buf = ByteBuffer.allocate(chunk);
                    entry.getFile().read(offset, buf);
                    buf.rewind();
                    byte[] data = buf.array();
                    out.write(data);

                    WiFiSDManager.parseTsData(entry, out, retInfo);
                    if (retInfo.notTsFile) {
                        scanned = false;
                        aborted = false;
                        break;
                    }
                    offset += chunk;
                    // If the file ends after video data was seen but before a first video packet
                    // was marked, the packet is taken as found. reachedEnd then skips the backward
                    // search and reports a time of 0.
                    if(offset>=entry.getFile().getLength() && !retInfo.findFirstVideoPacket && retInfo.getVideoRawData){
                        retInfo.findFirstVideoPacket = true;
                        reachedEnd = true;
                    }
                    // Reaching the end with no video data at all ends the scan as for a non-TS file.
                    if (offset >= entry.getFile().getLength() && !retInfo.getVideoRawData) {
                        scanned = false;
                        aborted = false;
                        break;
                    }
                    retInfo.prevOffset = offset;
                    // An abort leaves the job queued and unreported. A cancel ends the scan
                    // without the aborted mark, but the later cancelTsFlag checks also skip
                    // reporting.
                    if (WiFiSDManager.abortFlag.get()) {
                        scanned = true;
                        aborted = true;
                        break;
                    }
                    if (manager.cancelTsFlag.get()) {
                        scanned = true;
                        aborted = false;
                        break;
                    }
                }
                // The backward search starts at the last whole-packet boundary. For example, a
                // 1,000,000-byte file holds 5319 full packets, so total becomes 999,972.
                long total = entry.getFile().getLength();
                if (total % 188 > 0)
                    total = total / 188 * 188;
                long duration = 0;
                if (!aborted && scanned && !manager.cancelTsFlag.get()) {
                    // Backward reads are 500 packets, or 94000 bytes. Starting from a total of
                    // 999,972, the first read covers bytes 905,972 to 999,971, and the last read
                    // takes whatever remains down to byte 0.
                    int toRead = 500 * 188;
                    if(reachedEnd){
                        udriverFileInfo.setPlayTime((int)duration);
                    }else {
                        // read backwards from the end of the file until the last PTS is found, or
                        // the start of the file is reached
                        while (!retInfo.findDone && total > 0) {
                            int chunkSize = toRead;
                            if (total - chunkSize < 0)
                                chunkSize = (int) total;
                            total -= chunkSize;
                            ByteBuffer buf = ByteBuffer.allocate(chunkSize);
                            entry.getFile().read(total, buf);
                            buf.rewind();
                            byte[] data = buf.array();
                            // Each backward block is parsed in a fresh stream, unlike the head
                            // scan, which accumulates.
                            out = new ByteArrayOutputStream();
                            out.write(data);
                            WiFiSDManager.parseTsPayload(out, retInfo);
                            out.close();
                            if (WiFiSDManager.abortFlag.get()) {
                                aborted = true;
                                break;
                            }
                            if (manager.cancelTsFlag.get())
                                break;
                        }
                        // PTS difference 900000 gives 10 s; integer division drops fractions.
                        // Without a last PTS the duration stays 0.
                        if (!aborted && !manager.cancelTsFlag.get()) {
                            // PTS values use a 90 kHz clock
                            if (retInfo.findDone)
                                duration = (retInfo.lastPTS - retInfo.firstPTS) / 90000L;
                            udriverFileInfo.setPlayTime((int) duration);
                        }
                    }
                }
                // Only a scan that was not aborted or cancelled reports a time and removes the
                // job. A file judged not to be TS is reported with duration 0.
                if(!aborted && !manager.cancelTsFlag.get()) {
                    for (FileLoadListener listener : manager.fileLoadListeners)
                        listener.onGetTsFileTime(udriverFileInfo, (int) duration);
                    if(manager.tsQueue.size()>0)
                        manager.tsQueue.remove(0);
                }
                // Busy is released and notified before thumbnail decoding, so a format waiting on
                // it can go ahead while the decoder runs.
                WiFiSDManager.thumbnailBusy.set(false);
                synchronized (WiFiSDManager.thumbnailBusy) {
                    WiFiSDManager.thumbnailBusy.notify();
                }

                if (WiFiSDManager.thumbnailsEnabled && !aborted && scanned && !manager.cancelTsFlag.get()) {
                    Bitmap bmp = null;
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!manager.cancelTsFlag.get()) {
                            // An H.264 decoder is created for a 1440 by 576 format. The finally
                            // block releases it even if decoding throws, and that exception then
                            // goes on to the outer handler.
                            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1440, 576);
                            String mime = format.getString(MediaFormat.KEY_MIME);
                            MediaCodec decoder = MediaCodec.createDecoderByType(mime);
                            MediaCodecInfo.CodecCapabilities cap = decoder.getCodecInfo().getCapabilitiesForType(mime);
                            WiFiSDManager.configureDecoder(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible, cap);

                            try {
                                bmp = WiFiSDManager.decodeFirstFrame(decoder, retInfo, format, entry);
                                decoder.stop();
                            } finally {
                                decoder.release();
                            }
                            retInfo.out.close();
                            for (FileLoadListener listener : manager.fileLoadListeners)
                                listener.onGetTsFileThumbnail(udriverFileInfo, bmp);
                        }
                    } else {
                        // Below API 23, listeners still get the thumbnail callback, with a null
                        // bitmap.
                        for (FileLoadListener listener : manager.fileLoadListeners)
                            listener.onGetTsFileThumbnail(udriverFileInfo, null);

                    }
                }
                // The stop request is consumed here, for a cancel as well as an abort, so it ends
                // only this job.
                if(aborted || manager.cancelTsFlag.get()) {
                    WiFiSDManager.abortFlag.set(false);
                }
            }else{
                if(manager.tsQueue.size()>0)
                    manager.tsQueue.remove(0);
                WiFiSDManager.thumbnailBusy.set(false);
                synchronized (WiFiSDManager.thumbnailBusy) {
                    WiFiSDManager.thumbnailBusy.notify();
                }
            }
        }catch(Exception ex){
            // On any exception before the duration step, this job's entry is dropped and busy is
            // released and notified; after it, both were done already.
            ex.printStackTrace();
            if (job == null || manager.tsQueue.remove(job)) {
                WiFiSDManager.thumbnailBusy.set(false);
                synchronized (WiFiSDManager.thumbnailBusy) {
                    WiFiSDManager.thumbnailBusy.notify();
                }
            }
        }


    }
}
