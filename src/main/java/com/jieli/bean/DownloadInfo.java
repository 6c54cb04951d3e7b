/*
 * Path, name and duration are fixed when the object is built; size stays 0 until setSize is
 * called. DownloadDialog falls back on that size when the HTTP reply gives no content length.
 */
package com.jieli.bean;

/**
 * A file to download from the device; duration in seconds.
 */
public class DownloadInfo {
    private final String path;
    private final String name;
    private final int duration;
    private long size;

    public DownloadInfo(String path, String name, int duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
