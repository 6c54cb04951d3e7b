package com.xinfeng.util;

public class NumUtil {

    /**
     * A colour channel (0-255) as two upper-case hex digits, e.g. "0A" for 10.
     */
    public static String tenToHex(int num) {
        return String.format("%02X", num);
    }
}
