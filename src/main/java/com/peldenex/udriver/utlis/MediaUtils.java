/*
 * Asks Android's audio service for short-term music focus, so that other players pause or lower
 * their volume, or gives that focus back. It reports whether the system granted the request.
 */
package com.peldenex.udriver.utlis;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class MediaUtils {

    /**
     * Throwing here stops instantiation even through reflection, so the class is only used through
     * its static method.
     */
    private MediaUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 申请或释放Audio Focus
     *
     * @return 申请或释放成功返回true，否则返回false
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean result = false;

        if (bMute) {
            // With a null listener the app is never told when it loses focus. A transient request
            // like this should later be released by a call with bMute false.
            int r = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            result = (r == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        } else {
            // Passing null abandons the focus that was requested with a null listener above.
            int r = am.abandonAudioFocus(null);
            result = (r == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        }

        return result;
    }
}
