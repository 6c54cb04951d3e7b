package com.peldenex.wifi.api;

/**
 * The size of a file and the space it takes on the card (whole clusters plus its directory
 * entries).
 */
public class FileSizeInfo {
    public final long fileSize;
    public final long useSize;

    FileSizeInfo(long fileSize, long useSize) {
        this.fileSize = fileSize;
        this.useSize = useSize;
    }
}
