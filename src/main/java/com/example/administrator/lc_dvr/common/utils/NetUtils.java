package com.example.administrator.lc_dvr.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class NetUtils {

    /** The cloud API's headers: the stored login's token and person code. */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("tokenid", PreferenceUtil.getString("tokenid", ""));
        headers.put("personcode", PreferenceUtil.getString("personcode", ""));
        return headers;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A network is up and it is the mobile one or Wi-Fi that is not the dashcam's. */
    public static boolean isNetSystemUsable(Context context) {
        return isNetworkConnected(context) && (Utils.isMobile(context)
                || org.videolan.libvlc.VLCApplication.getDvrWifiName(context) == null);
    }
}
