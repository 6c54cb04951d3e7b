/*
 * Holds the running state of one TS scan across repeated parse calls. This covers which tables and
 * video packets have been found, the PMT and video PIDs, the first and last PTS, the buffered
 * first-video bytes and the decoded bitmap. The TS loader creates one per file and passes it to
 * the manager's parse routines, which fill it in.
 */
package com.peldenex.wifi.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Parsing state of a TS file
 */
class TsFileInfo {
    boolean findPat                 = false;
    boolean findPmt                 = false;
    boolean findFirstVideoPacket    = false;
    boolean findLastVideoPacket     = false;
    /**
     * 8192 is 0x2000, one above the largest 13-bit PID the header parser can produce, so it never
     * equals a real PID.
     */
    int pmtId                       = 8192;
    int videoId                     = 8192;
    int firstVideoPacketOffset;
    boolean findDone;
    int prevOffset, prevCounter;
    ByteArrayOutputStream out;
    Bitmap bmp;
    byte[] firstVideo;
    int time;

    long firstPTS       = 0;
    long lastPTS        = 0;
    boolean getVideoRawData = false;
    int firstVideoSize     = 0;
    boolean notTsFile      = false;

    public TsFileInfo(boolean findDone) {
        this.findDone = findDone;
        prevOffset = 0;
        out = new ByteArrayOutputStream();
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setBitMap(Bitmap bmp) {
        this.bmp = bmp;
    }

    public void setFindPat(boolean val) {
        this.findPat = val;
    }

    public void setFindPmt(boolean val) {
        this.findPmt = val;
    }

    public void setPmtId(int val) {
        this.pmtId = val;
    }

    public void setVideoId(int val) {
        this.videoId = val;
    }

    public void setFindDone(boolean val) {
        findDone = val;
    }
}
