/*
 * Decodes the 4-byte header at the start of a TS packet: the sync byte, the payload start flag,
 * the 13-bit PID, the scrambling bits, the adaptation field control and the 4-bit continuity
 * counter. The error and priority fields stay false.
 */
package com.peldenex.wifi.api;

/**
 * only for TS
 */
class TsHeader {
    int syncByte                        = 0;
    boolean transportErrorIndicator     = false;
    boolean payloadUnitStartIndicator   = false;
    boolean transportPriority           = false;
    int pid                             = 0;
    int transportScramblingControl      = 0;
    int adaptationFieldControl          = 0;
    int continuityCounter               = 0;

    public TsHeader(byte[] data) {
        int index = 0;
        syncByte = data[index ++] & 0xff;
        if((data[index] & 0x40) == 0x40) {
            payloadUnitStartIndicator =true;
        }

        // PID example: bytes 0x41 0x00 give (0x01 << 8) ^ 0x00 = 0x100, and the 0x40 bit of 0x41
        // has already set payloadUnitStartIndicator.
        pid = ((data[index++] & 0xff) & 0x1f)<<8;
        pid = pid^(data[index++] & 0xff);

        int temp = (data[index++] & 0xff);
        transportScramblingControl  = temp >>6;
        adaptationFieldControl      = (temp >>4) & 0x3;
        continuityCounter           = (temp & 0xf);
    }
}
