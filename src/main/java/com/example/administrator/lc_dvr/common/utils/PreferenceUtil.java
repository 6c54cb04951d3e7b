/*
 * Reads and writes single settings in the private preferences file "lc_device", which is looked up
 * through the application context on each call; the commit methods write to disk before they
 * return.
 */
package com.example.administrator.lc_dvr.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.videolan.libvlc.VLCApplication;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PreferenceUtil {
    private static final String NAME = "lc_device";

    /**
     * Every getter and setter goes through here, so all settings share one file, and a different
     * NAME would leave values stored earlier unread.
     */
    private static SharedPreferences prefs() {
        return VLCApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Gives defValue when nothing was ever stored under key.
     */
    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void commitString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void commitInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void commitBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }
}
