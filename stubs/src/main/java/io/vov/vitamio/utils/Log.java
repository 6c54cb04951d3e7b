// Stand-in for vitamio's io.vov.vitamio.utils.Log (not served): the two forms the callers use,
// written to android.util.Log.
package io.vov.vitamio.utils;

public class Log {
    public static final String TAG = "Vitamio";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag.isEmpty() ? TAG : tag, msg);
    }
}
