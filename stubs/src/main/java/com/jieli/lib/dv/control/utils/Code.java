// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.utils;

/** Result and error codes of requests and notifications. */
public class Code {
    public static final int SEND_OK = 1;
    public static final int SEND_FAILED = -1;
    /** Notification error types; 0 is no error. */
    public static final int ERROR_FAILED = 1;
    public static final int ERROR_NO_SDCARD = 2;

    public static String getCodeDescription(int code) {
        switch (code) {
            case 0:
                return "OK";
            case ERROR_FAILED:
                return "Operation failed";
            case ERROR_NO_SDCARD:
                return "No SD card";
            default:
                return "Unknown code " + code;
        }
    }
}
