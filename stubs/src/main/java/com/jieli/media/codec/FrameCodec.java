// Stand-in for the Jieli media codec (com.jieli.media.codec, not served by any registry).
package com.jieli.media.codec;

import com.jieli.media.codec.bean.MediaMeta;

/**
 * Turns a cover frame into a JPEG. The J1 device stand-in sends its covers as JPEG already, so a
 * JPEG frame is passed through; any other frame is reported through onError.
 */
public class FrameCodec {
    public interface OnFrameCodecListener {
        void onCompleted(byte[] bytes, MediaMeta mediaMeta);

        void onError(String message);
    }

    private OnFrameCodecListener listener;

    public void setOnFrameCodecListener(OnFrameCodecListener listener) {
        this.listener = listener;
    }

    /** Returns false when there is no listener; the result reaches the listener. */
    public boolean convertToJPG(byte[] frame, int width, int height, String path) {
        if (listener == null) return false;
        if (frame != null && frame.length > 2 && (frame[0] & 0xff) == 0xFF && (frame[1] & 0xff) == 0xD8) {
            listener.onCompleted(frame, new MediaMeta(path, width, height));
        } else {
            listener.onError("Frame of " + path + " is not a JPEG");
        }
        return true;
    }
}
