package com.peldenex.wifi.api;

import android.graphics.Bitmap;

/**
 * What a thumbnail search has found so far: the image, and whether searching further is useless.
 */
class ThumbnailInfo {
    boolean findDone;
    Bitmap bmp;
}
