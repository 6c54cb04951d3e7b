package com.example.administrator.lc_dvr.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtil {

    /** Deletes a file, or a folder with all it holds; keepFolder keeps the emptied folder. */
    public static void deleteFile(File file, boolean keepFolder) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, false);
            }
            if (keepFolder) return;
        }
        file.delete();
    }

    /** Tells the media scanner about a new or changed video file. */
    public static void fileScanVideo(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
