/*
 * Parses the media list on the caller's thread into a new list of FileInfo, one per array entry.
 * Each entry gets start and end Calendars from its create time and duration. Only a fully parsed
 * list replaces infoList; any bad entry makes the whole call fail and keeps the previous list.
 * infoList is volatile, so getInfoList on another thread sees the new list as soon as it is
 * swapped. The listener gets true or false through a Handler on the main looper.
 */
package com.jieli.util.json;

import android.os.Handler;
import android.os.Looper;

import com.jieli.bean.FileInfo;
import com.jieli.util.json.listener.OnCompletedListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Parses the device's media list: {"file_list":[{path, name, size, create_time
 * ("yyyyMMddHHmmss"), duration (s)}]}. The result reaches the listener on the main looper.
 */
public class JSonManager {
    private static JSonManager instance;
    private volatile List<FileInfo> infoList = new ArrayList<>();

    public static synchronized JSonManager getInstance() {
        if (instance == null) {
            instance = new JSonManager();
        }
        return instance;
    }

    public void parseJSonData(String json, final OnCompletedListener<Boolean> listener) {
        boolean ok;
        try {
            // A new SimpleDateFormat for each call, since the class is not thread-safe. It uses
            // the device's default time zone, so create times are read as local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // A missing "file_list" or malformed JSON throws, which is caught below as a failure.
            JSONArray array = new JSONObject(json).getJSONArray("file_list");
            List<FileInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                FileInfo info = new FileInfo();
                // "path" is required; a missing "name" falls back to the last path segment, so
                // "/DCIM/0001.MP4" gives "0001.MP4".
                info.setPath(o.getString("path"));
                info.setName(o.optString("name", info.getPath().substring(info.getPath().lastIndexOf('/') + 1)));
                // Missing "size" and "duration" become 0, which makes the end time equal to the
                // start time.
                info.setSize(o.optLong("size"));
                info.setCreateTime(o.getString("create_time"));
                info.setDuration(o.optInt("duration"));
                Calendar start = Calendar.getInstance();
                // A create_time that does not fit the pattern throws ParseException and fails the
                // whole list.
                start.setTime(sdf.parse(info.getCreateTime()));
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.SECOND, info.getDuration());
                info.setStartTime(start);
                info.setEndTime(end);
                list.add(info);
            }
            // Assigned only after the loop ends, so readers never see a half-built list.
            infoList = list;
            ok = true;
        } catch (Exception e) {
            ok = false;
        }
        final boolean result = ok;
        // Without a listener the result is dropped, but the list has still been replaced on
        // success.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompleted(result);
                }
            });
        }
    }

    public List<FileInfo> getInfoList() {
        return infoList;
    }
}
