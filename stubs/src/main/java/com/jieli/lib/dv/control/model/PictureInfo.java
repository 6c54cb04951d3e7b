// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.model;

/** Describes one cover frame: the device path of its video and the frame size. */
public class PictureInfo {
    private final String path;
    private final int width;
    private final int height;

    public PictureInfo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "PictureInfo{path=" + path + ", " + width + "x" + height + "}";
    }
}
