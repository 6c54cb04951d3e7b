/*
 * Unrelated static helpers: comparing dotted versions, asking system services whether the app is
 * in front or on mobile data, and copying one asset file into a folder.
 */
package com.example.administrator.lc_dvr.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Utils {

    /**
     * Compares dotted numeric versions: 1 when v1 is newer, -1 when older, 0 when equal
     * (a missing part counts as 0).
     */
    public static int compareVersion(String v1, String v2) {
        // split takes a regex, so the dot is escaped, and each part must be a whole number or
        // parseInt throws NumberFormatException; for example "1.2" against "1.10" compares 2 with
        // 10 and gives -1, and "1.0" against "1" gives 0.
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y ? 1 : -1;
        }
        return 0;
    }

    /** Whether this app's process is the one in the foreground. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // Only a process named exactly like the package counts, so a process whose name adds a
            // suffix to it is not matched.
            if (p.processName.equals(context.getPackageName())) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Whether the active network is the mobile one. */
    public static boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when no network is active, or when the active one is Wi-Fi or any other type.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Copies the asset fileName into the folder destDir (made when missing). */
    public static void copyFilesFassets(Context context, String fileName, String destDir) {
        File dir = new File(destDir);
        dir.mkdirs();
        // The copy keeps the asset's name and overwrites a file already there; errors from opening
        // or copying go to the catch below, and the method returns normally either way.
        try (InputStream in = context.getAssets().open(fileName);
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            byte[] buffer = new byte[8192];
            int n;
            // read gives -1 at the end of the asset, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
