package com.example.administrator.lc_dvr.common.utils;

public class TimeUtils {
    private static long lastClickTime;

    /** True when called again within half a second of the last accepted click. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
