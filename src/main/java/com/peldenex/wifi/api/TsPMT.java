/*
 * Parses a program map section starting at its table id byte. It reads the header fields and the
 * PCR PID, skips the program info descriptors, and then walks the elementary stream entries. Each
 * entry overwrites streamType, elementaryPid and esInfoLength. The last H.264 stream listed, type
 * 0x1b, sets videoPid; if there is none, videoPid stays 0x2000.
 */
package com.peldenex.wifi.api;

/**
 * ts pmt with service information
 */
public class TsPMT {
    final int STREAM_TYPE_H264          = 0x1b;

    int tableId                         = 0;

    boolean sectionSyntaxIndicator      = false;
    boolean zero                        = false;
    int sectionLength                   = 0;

    int programNum                      = 0;

    boolean currentNextIndicator        = false;
    int versionNum                      = 0;
    int sectionNum                      = 0;
    int lastSectionNum                  = 0;

    int PCR_PID                         = 0;
    int programInfoLength               = 0;

    //esinfo
    int elementaryPid                   = 0;
    int streamType                      = 0;
    int esInfoLength                    = 0;

    int videoPid                        = 0x2000;

    public TsPMT(byte[] data) {
        int index = 0;
        tableId = data[index++] & 0xff;

        if(((data[index] & 0xff) & 0x80) == 0x80) {
            sectionSyntaxIndicator = true;
        }

        if((data[index] & 0x40) == 0x40) {
            zero = true;
        }

        sectionLength = (data[index] & 0xf) << 8;
        sectionLength = sectionLength ^ (data[index + 1] & 0xff);
        index += 2;

        programNum = (data[index++] & 0xff) << 8;
        programNum = programNum ^ (data[index++] & 0xff);

        int temp = data[index ++] & 0xff;
        versionNum = (temp >> 1) & 0x1f;
        if((temp & 0x1) == 0x1) {
            currentNextIndicator = true;
        }

        sectionNum = data[index++] & 0xff;
        lastSectionNum = data[index++] & 0xff;

        PCR_PID = (data[index++] & 0xff & 0x1f) << 8;
        PCR_PID = PCR_PID ^ (data[index++] & 0xff);

        programInfoLength = (data[index++] & 0xff & 0xf) << 8 ;
        programInfoLength = programInfoLength ^ (data[index++] & 0xff);

        if(programInfoLength > 0) {
            index += programInfoLength;
        }

        // The loop bound is one byte before the CRC. For example, with sectionLength 18 and no
        // program info, entries start at index 12 and programInfoEnd is 16, so one 5-byte entry at
        // 12 to 16 is read and the loop stops at 17.
        int programInfoEnd = 2 + sectionLength - 4;
        while (index <= programInfoEnd) {
            streamType = data[index++];
            elementaryPid = (data[index++] & 0xff & 0x1f) << 8;
            elementaryPid = elementaryPid ^ (data[index++] & 0xff);
            esInfoLength = (data[index++] & 0xff & 0xf) << 8;
            esInfoLength = esInfoLength ^ (data[index++] & 0xff);

            if(streamType == STREAM_TYPE_H264)
                videoPid = elementaryPid;

            index += esInfoLength;
        }
    }
}
