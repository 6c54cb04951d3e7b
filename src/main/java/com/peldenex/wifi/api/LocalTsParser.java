package com.peldenex.wifi.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The play time of a TS file on the phone, from its first and last video PTS.
 */
public class LocalTsParser {
    /** Seconds; 0 when the file is no TS or has no timed video. */
    public int playTime;

    LocalTsParser(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            TsFileInfo info = new TsFileInfo(false);
            long length = in.length() / 188 * 188;
            byte[] head = new byte[(int) Math.min(length, 1024 * 1024)];
            in.readFully(head);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(head);
            WiFiSDManager.parseTsData(null, out, info);
            if (info.notTsFile || info.firstVideo == null && !info.getVideoRawData)
                return;
            // Backwards from the end, 500 packets at a time, until the last PTS is found.
            for (long pos = length; !info.findDone && pos > 0; ) {
                byte[] tail = new byte[(int) Math.min(pos, 500 * 188)];
                pos -= tail.length;
                in.seek(pos);
                in.readFully(tail);
                out = new ByteArrayOutputStream();
                out.write(tail);
                WiFiSDManager.parseTsPayload(out, info);
            }
            if (info.findDone)
                playTime = (int) ((info.lastPTS - info.firstPTS) / 90000L);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
