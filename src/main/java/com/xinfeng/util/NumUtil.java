package com.xinfeng.util;

public class NumUtil {

    /**
     * 十进制转十六进制: a colour channel (0-255) as two upper-case hex digits, e.g. 10 -> "0A".
     */
    public static String tenToHex(int num) {
        return String.format("%02X", num);
    }
}
