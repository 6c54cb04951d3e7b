package com.jieli.util;

import com.jieli.lib.dv.control.player.VideoThumbnail;

/**
 * The one receiver of the device's cover frames.
 */
public class ThumbnailManager extends VideoThumbnail {
    private static ThumbnailManager instance;

    public static synchronized ThumbnailManager getInstance() {
        if (instance == null) {
            instance = new ThumbnailManager();
        }
        return instance;
    }
}
