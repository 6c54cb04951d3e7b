// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control.utils;

/** Connection states reported to OnConnectStateListener. */
public class Constants {
    public static final int DEVICE_STATE_CONNECTED = 0;
    public static final int DEVICE_STATE_DISCONNECTED = 1;
    public static final int DEVICE_STATE_CONNECT_FAILED = 2;

    public static String getConnectDescription(int state) {
        switch (state) {
            case DEVICE_STATE_CONNECTED:
                return "connected";
            case DEVICE_STATE_DISCONNECTED:
                return "disconnected";
            case DEVICE_STATE_CONNECT_FAILED:
                return "connect failed";
            default:
                return "unknown state " + state;
        }
    }
}
