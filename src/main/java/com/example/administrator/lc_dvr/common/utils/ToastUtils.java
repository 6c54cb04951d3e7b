/*
 * Shows msg in a short-duration toast on the given context.
 */
package com.example.administrator.lc_dvr.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showNomalShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
