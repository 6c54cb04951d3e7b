package com.example.administrator.lc_dvr.common.utils;

import android.util.Log;

/**
 * The app's log: every call site logs errors and traces through e(tag, message).
 */
public class LogFactory {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
