package com.media;

/**
 * A file in an AIT dashcam's DCIM list: device path, size in bytes, time.
 */
public class MediaFileModel {
    private String name;
    private long size;
    private String time;

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }
}
