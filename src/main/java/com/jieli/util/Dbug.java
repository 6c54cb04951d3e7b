/*
 * Thin static wrappers that pass a tag and message straight to android.util.Log at error, warning
 * or info level.
 */
package com.jieli.util;

import android.util.Log;

public class Dbug {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
