package com.jieli.util;

import com.jieli.bean.DownloadInfo;
import com.jieli.bean.FileInfo;
import com.jieli.util.json.JSonManager;

public class VideoManager {
    /**
     * The device file recorded from start to end (ms), from the last media list; null when the
     * list holds none.
     */
    public static DownloadInfo getDownloadFileInfo(long start, long end) {
        for (FileInfo info : JSonManager.getInstance().getInfoList()) {
            if (info.getStartTime().getTimeInMillis() == start && info.getEndTime().getTimeInMillis() == end) {
                return new DownloadInfo(info.getPath(), info.getName(), (int) ((end - start) / 1000));
            }
        }
        return null;
    }
}
