/*
 * Checks the DXTdebug hex dumps and MediaUtils.muteAudioFocus under Robolectric, reading the audio
 * request back from the AudioManager shadow.
 */
package com.peldenex.wifi.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.peldenex.udriver.utlis.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

/** The debug dumps and the audio-focus helper (G11). */
@RunWith(RobolectricTestRunner.class)
public class DXTdebugTest {
    @Test
    public void dumpsBytesAsHexAndLeavesTheBufferAsItWas() {
        // Each byte becomes two uppercase hex digits and a space, so {0x0A, 0xFF} gives "0A FF ".
        assertEquals("0A FF ", DXTdebug.byteToHexStringWOIndicate(new byte[]{0x0A, (byte) 0xFF}));
        // With 17 zero bytes a newline follows the 16th, leaving the last byte alone on its own
        // line.
        assertTrue(DXTdebug.byteToHexString(new byte[17]).endsWith("00 \n00 "));
        ByteBuffer b = ByteBuffer.allocate(1024);
        // The readable window runs from 600 to 700, 100 bytes and less than 512; printing must
        // restore position and limit.
        b.limit(700).position(600);
        DXTdebug.printByteBufferData(DXTdebug.SHOW_MODE_FIRST_512BYTE, b, "first");
        assertEquals(600, b.position());
        assertEquals(700, b.limit());
        b.limit(1024);
        // With the limit at 1024 there are 424 bytes left, still less than 512.
        DXTdebug.printByteBufferData(DXTdebug.SHOW_MODE_LAST_512BYTE, b, "last");
        assertEquals(600, b.position());
    }

    @Test
    public void takesAndGivesBackTheAudioFocus() {
        Context c = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(MediaUtils.muteAudioFocus(c, true));
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(am).getLastAudioFocusRequest().durationHint);
        assertTrue(MediaUtils.muteAudioFocus(c, false));
    }
}
