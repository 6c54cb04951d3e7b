/*
 * Parses the start of a PES packet from a byte array that begins at the packet start code. If the
 * array does not start with 00 00 01, all fields keep their defaults. For stream ids that carry
 * the optional header, it reads the flag bytes, the header data length, the count of payload bytes
 * lying beyond this array, and the 33-bit PTS, plus the DTS when both are flagged. isPesStart is
 * set only when the optional header's 0x80 bit is present.
 */
package com.peldenex.wifi.api;

/**
 * PES header of a TS packet
 */
public class TsPES {
    boolean isPesStart                      = false;

    int[] packetStartCode                   = new int[3];
    int streamId                            = 0;
    int pesPacketLength                     = 0;

    int pesScramblingControl                = 0;
    boolean pesPriority                     = false;
    boolean dataAlignmentIndicator          = false;
    boolean copyRight                       = false;
    boolean originalOrCopy                  = false;

    int ptsDtsFlag                          = 0;

    boolean escrFlag                        = false;
    boolean esRateFlag                      = false;
    boolean dsmTrickModeFlag                = false;
    boolean additionalCopyInfoFlag          = false;
    boolean pesCrcFlag                      = false;
    boolean pesExtensionFlag                = false;

    int pesHeaderDataLength                 = 0;

    long pts                                = 0;
    long dts                                = 0;
    long escrBase                           = 0;
    int escrExtension                       = 0;

    int esRate                              = 0;

    int rawDatLen                           = 0;

    public TsPES(byte[] data) {
        int index = 0;
        packetStartCode[0] = data[index++] & 0xff;
        packetStartCode[1] = data[index++] & 0xff;
        packetStartCode[2] = data[index++] & 0xff;

        if(!(packetStartCode[0] == 0 && packetStartCode[1] == 0 && packetStartCode[2]  == 0x1))
            return;

        streamId = data[index++] & 0xff;
        pesPacketLength = (data[index++] & 0xff) << 8;
        pesPacketLength = pesPacketLength ^ (data[index++] & 0xff);

        // The stream ids listed here carry no optional PES header, so for them only the start
        // code, stream id and packet length are read.
        if(streamId != 0xbc && streamId != 0xbe && streamId != 0xbf && streamId != 0xf0 && streamId != 0xf1 && streamId != 0xf2 && streamId != 0xf8 && streamId != 0xff){
            int temp = data[index++] & 0xff;

            // Without the 0x80 bit the optional header is taken as absent, and parsing stops with
            // isPesStart left false.
            if((temp & 0x80) != 0x80)
                return ;

            isPesStart = true;
            pesScramblingControl = (temp >> 4) & 0x3;
            if((temp & 0x08) == 0x08) {
                pesPriority = true;
            }

            if((temp & 0x4) == 0x4) {
                dataAlignmentIndicator = true;
            }

            if((temp & 0x2)  == 0x2) {
                copyRight = true;
            }

            if((temp & 0x1) == 1) {
                originalOrCopy = true;
            }

            temp = data[index++] & 0xff;
            // ptsDtsFlag is the top two bits of this byte: 2 means PTS only and 3 means PTS and
            // DTS, while 0 or 1 leaves both values at 0.
            ptsDtsFlag = (temp >> 6) & 0x3;

            if((temp & 0x20) == 0x20) {
                escrFlag = true;
            }

            if((temp & 0x10) == 0x10) {
                esRateFlag = true;
            }

            if((temp & 0x8) == 0x8) {
                dsmTrickModeFlag = true;
            }

            if ((temp & 0x4) == 0x4) {
                additionalCopyInfoFlag = true;
            }

            if ((temp & 0x2) == 0x2) {
                pesCrcFlag = true;
            }

            if((temp & 0x1) == 0x1) {
                pesExtensionFlag = true;
            }

            // This length counts the optional bytes that follow, including the PTS and DTS bytes
            // read below.
            pesHeaderDataLength = (data[index++] & 0xff);
            // RemainLen is the payload in this buffer after the 6-byte fixed header, 3 flag bytes
            // and the header data. For example, 184 bytes with header length 5 give 170. The packet
            // length counts the flag bytes and header data too, so a length of 1000 leaves
            // rawDatLen 822, and a length of 0 gives 0.
            int remainLen = data.length - 6 - 3 - pesHeaderDataLength;


            if(pesPacketLength > 0)
                rawDatLen = pesPacketLength - 3 - pesHeaderDataLength - remainLen;
            else
                rawDatLen = 0;

            // PTS only
            if((ptsDtsFlag & 0x3) == 2) {
                // The 33-bit PTS is spread over 5 bytes with marker bits. Bits 32 to 30 come from
                // bits 3 to 1 of the first byte, and bits 29 to 15 and 14 to 0 come from the next
                // two 16-bit words with their low bit dropped. For example, 21 00 01 00 01 gives
                // 0, and 21 00 05 00 01 gives 2 << 15 = 65536.
                long prefix = data[index] & 0xff & 0xe;
                prefix = prefix >> 1;
                prefix = prefix << 30;
                temp = (data[index+1] & 0xff) << 8 ^ (data[index+2] & 0xff);
                int temp1 = (temp & 0xfffe) >> 1;
                temp1 = temp1 << 15;
                prefix = prefix ^ temp1;
                temp = (data[index+3] & 0xff) << 8 ^ (data[index+4] & 0xff);
                temp1 = (temp & 0xfffe) >> 1;
                prefix = prefix ^ temp1;
                pts = prefix;
                index += 5;
            }

            // PTS and DTS
            if((ptsDtsFlag & 0x3) == 3) {
                // This uses the same 5-byte layout twice: the PTS from the first five bytes, then
                // the DTS from the next five, leaving index 10 bytes further on.
                long prefix = data[index++] & 0xff & 0xe;
                prefix = prefix >> 1;
                prefix = prefix << 30;
                int temp1 = (data[index] & 0xff) << 8 ^ (data[index+1] & 0xff);
                temp1 = (temp1 & 0xfffe) >> 1;
                temp1 = temp1 << 15;
                prefix = prefix ^ temp1;
                index += 2;

                temp1 = (data[index] & 0xff) << 8 ^ (data[index+1] & 0xff);
                temp1 = (temp1 & 0xfffe) >> 1;
                prefix = prefix ^ temp1;
                index += 2;

                pts = prefix;

                prefix = data[index++] & 0xff & 0xe;
                prefix = prefix >> 1;
                prefix = prefix << 30;
                temp1 = (data[index] & 0xff) << 8 ^ (data[index+1] & 0xff);
                temp1 = (temp1 & 0xfffe) >> 1;
                temp1 = temp1 << 15;
                prefix = prefix ^ temp1;
                index += 2;

                temp1 = (data[index] & 0xff) << 8 ^ (data[index+1] & 0xff);
                temp1 = (temp1 & 0xfffe) >> 1;
                prefix = prefix ^ temp1;
                index += 2;
                dts = prefix;
            }

            //escr
            if(escrFlag) {
                byte rate = data[index];
            }
        }
    }


}
