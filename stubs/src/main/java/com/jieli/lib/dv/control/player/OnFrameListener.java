// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

/** Cover frames received by VideoThumbnail, delivered on the main looper. */
public interface OnFrameListener {
    void onFrame(byte[] bytes, PictureInfo mediaInfo);
}
