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

    /**
     * Handles the head of tsQueue. It scans forward for the PAT and the first video packet, then
     * backward for the last PTS to get the duration. It reports the duration, then optionally
     * decodes a thumbnail.
     */
    @Override
    public void run() {
        try {
            FsDirectoryEntry entry= manager.tsQueue.get(0).fsDirectoryEntry;
            UdriverFileInfo udriverFileInfo = manager.tsQueue.get(0).udriverFileInfo;

            // Empty files are dequeued without any listener callback.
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
                    // The scan stops as soon as the PAT and the first video packet have both been
                    // seen.
                    if (retInfo.findPat & retInfo.findPat & retInfo.findFirstVideoPacket) {
                        scanned = true;
                        aborted = false;
                        break;
                    }
                    // Each forward read is 80 TS packets of 188 bytes, that is 15040 bytes,
                    // clamped at the end of the file.
                    chunk = 80 * 188;
                    if(offset+chunk>entry.getFile().getLength())
                        chunk=(int)(entry.getFile().getLength()-offset);
                    ByteBuffer buf = ByteBuffer.allocate(chunk);
                    entry.getFile().read(offset, buf);
                    buf.rewind();
                    byte[] data = buf.array();
                    // Out accumulates all data read so far; prevOffset tells the parser where the
                    // previous read ended.
                    out.write(data);

                    WiFiSDManager.parseTsData(entry, out, retInfo);
                    // A non-TS file ends the scan with scanned false. Listeners still get a
                    // duration of 0 and the entry is dequeued.
                    if (retInfo.notTsFile) {
                        scanned = false;
                        aborted = false;
                        break;
                    }
                    offset += chunk;
                    // Reaching the end with raw video data but no complete first packet counts as
                    // found. ReachedEnd then skips the backward scan and reports 0.
                    if(offset>=entry.getFile().getLength() && !retInfo.findFirstVideoPacket && retInfo.getVideoRawData){
                        retInfo.findFirstVideoPacket = true;
                        reachedEnd = true;
                    }
                    retInfo.prevOffset = offset;
                    // The abort flag is left set here and cleared only after the thumbnail step.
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
                int total = (int) entry.getFile().getLength();
                // Total is rounded down to whole packets: 1000 bytes gives 940, which is 5
                // packets.
                if (total % 188 > 0)
                    total = total / 188 * 188;
                long duration = 0;
                if (!aborted && scanned && !manager.cancelTsFlag.get()) {
                    // Backward reads are 500 packets (94000 bytes), starting at the end of the
                    // file. Each chunk is parsed on its own in a fresh stream.
                    int toRead = 500 * 188;
                    if(reachedEnd){
                        udriverFileInfo.setPlayTime((int)duration);
                    }else {
                        // read backwards from the end of the file until the last PTS is found
                        while (!retInfo.findDone) {
                            int chunkSize = toRead;
                            // The final backward chunk shrinks to whatever is left at the start of
                            // the file.
                            if (total - chunkSize < 0)
                                chunkSize = total;
                            total -= chunkSize;
                            ByteBuffer buf = ByteBuffer.allocate(chunkSize);
                            entry.getFile().read(total, buf);
                            buf.rewind();
                            byte[] data = buf.array();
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
                        if (!aborted && !manager.cancelTsFlag.get()) {
                            // PTS values use a 90 kHz clock
                            duration = (retInfo.lastPTS - retInfo.firstPTS) / 90000L;
                            udriverFileInfo.setPlayTime((int) duration);
                        }
                    }
                }
                // An aborted or cancelled entry stays at the head of tsQueue.
                if(!aborted && !manager.cancelTsFlag.get()) {
                    for (FileLoadListener listener : manager.fileLoadListeners)
                        listener.onGetTsFileTime(udriverFileInfo, (int) duration);
                    if(manager.tsQueue.size()>0)
                        manager.tsQueue.remove(0);
                }
                // Busy is released before decoding, so waiters on thumbnailBusy wake once the
                // duration step is done.
                WiFiSDManager.thumbnailBusy.set(false);
                synchronized (WiFiSDManager.thumbnailBusy) {
                    WiFiSDManager.thumbnailBusy.notify();
                }

                if (WiFiSDManager.thumbnailsEnabled && !aborted && scanned && !manager.cancelTsFlag.get()) {
                    Bitmap bmp = null;
                    // MediaCodec decoding is used only on API 23 and up; older releases report a
                    // null bitmap.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (!manager.cancelTsFlag.get()) {
                            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1440, 576);
                            String mine = format.getString(MediaFormat.KEY_MIME);
                            MediaCodec decoder = MediaCodec.createDecoderByType(mine);
                            MediaCodecInfo.CodecCapabilities cap = decoder.getCodecInfo().getCapabilitiesForType(mine);
                            int format1 = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
                            WiFiSDManager.configureDecoder(format1, cap);

                            bmp = WiFiSDManager.decodeFirstFrame(decoder, retInfo, format, entry);
                            decoder.stop();
                            decoder.release();
                            retInfo.out.close();
                            for (FileLoadListener listener : manager.fileLoadListeners)
                                listener.onGetTsFileThumbnail(udriverFileInfo, bmp);
                        }
                    } else {
                        for (FileLoadListener listener : manager.fileLoadListeners)
                            listener.onGetTsFileThumbnail(udriverFileInfo, null);

                    }
                }
                if(aborted || manager.cancelTsFlag.get()) {
                    WiFiSDManager.abortFlag.set(false);
                }
            }else{
                if(manager.tsQueue.size()>0)
                    manager.tsQueue.remove(0);
            }
        }catch(Exception ex){
            // On any exception the head entry is dropped and busy is released and notified.
            ex.printStackTrace();
            if(manager.tsQueue.size()>0)
                manager.tsQueue.remove(0);
            WiFiSDManager.thumbnailBusy.set(false);
            synchronized (WiFiSDManager.thumbnailBusy) {
                WiFiSDManager.thumbnailBusy.notify();
            }
        }


    }
}
