/*
 * Parses a program association section starting at its table id byte. It reads the fixed header
 * fields and then the program loop, where program 0 gives the network PID and any other program
 * sets programMapPid. When several programs are listed, the last one read wins; when there are
 * none, programMapPid stays 0x2000.
 */
package com.peldenex.wifi.api;

/**
 * Program association table of a TS stream
 */
class TsPAT {
    int tableId                         = 0;
    boolean sectionSyntaxIndicator      = false;
    boolean zero                        = false;
    int sectionLength                   = 0;

    int transportStreamId               = 0;

    boolean currentNextIndicator        = false;
    int sectionNum                      = 0;
    int lastSectionNum                  = 0;

    int programNum                      = 0;
    int programMapPid                   = 0x2000;

    int versionNum                      = 0;

    int netWorkPid  = 0x2000;

    public TsPAT(byte[] data) {
        int index = 0 ;
        tableId = data[index++] & 0xff;

        int temp = (data[index] & 0xff);

        if((temp & 0x80) == 0x80) {
            sectionSyntaxIndicator = true;
        }

        if((data[index++] & 0x40) == 0x40) {
            zero = true;
        }

        sectionLength = (temp  & 0xf) << 8;
        sectionLength = sectionLength ^ (data[index++] & 0xff);

        transportStreamId = ((data[index++] & 0xff) << 8);
        transportStreamId = transportStreamId ^ (data[index++] & 0xff);

        temp = data[index++] &0xff ;

        // The version is bits 1 to 5 of this byte. For example, 0xC3 gives (0xC3 >> 1) & 0x1f = 1,
        // and its low bit sets currentNextIndicator.
        versionNum = (temp  >> 1) & 0x1f;
        if((temp & 1) == 1){
            currentNextIndicator = true;
        }

        sectionNum = data[index++] & 0xff;
        lastSectionNum = data[index++] & 0xff;

        // program loop ends before the 4-byte CRC
        int programLoopEnd = 3 + sectionLength - 4;
        // sectionLength counts the bytes after the first three. For example, with a sectionLength
        // of 13 the loop runs while index < 12, so it reads one 4-byte entry at index 8 and stops
        // before the CRC.
        while(index < programLoopEnd) {
            programNum = ((data[index++]  & 0xff)<< 8) ;
            programNum = programNum ^ (data[index++] & 0xff);
            if(programNum == 0x0 ) {
                netWorkPid = ((data[index++] & 0xff) & 0x1f) << 8;
                netWorkPid = netWorkPid ^ (data[index++] & 0xff);
            } else {
                programMapPid = ((data[index++] & 0xff) & 0x1f) << 8;
                programMapPid = programMapPid  ^ (data[index++] & 0xff);
            }
        }

    }
}
