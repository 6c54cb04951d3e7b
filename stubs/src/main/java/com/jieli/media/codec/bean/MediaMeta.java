// Stand-in for the Jieli media codec (com.jieli.media.codec, not served by any registry).
package com.jieli.media.codec.bean;

/** Describes a JPEG made by FrameCodec: the device path of its video and the picture size. */
public class MediaMeta {
    private final String path;
    private final int width;
    private final int height;

    public MediaMeta(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "MediaMeta{path=" + path + ", " + width + "x" + height + "}";
    }
}
