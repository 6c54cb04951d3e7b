package com.example.administrator.lc_dvr.common.utils;

import android.os.Environment;

public class BitmapUtils {

    /** The root of the shared storage, where the app keeps VOC/ and VOC/ACCIDENT/. */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
