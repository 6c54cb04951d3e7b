/*
 * Plain holder that JSonManager.parseJSonData fills with path, name, size, create time and
 * duration, and with start and end Calendars derived from them. The end time is the start plus the
 * duration in seconds, so a 60-second file ending one minute after it starts. The childSelected,
 * groupPosition and childPosition fields are not set by that parser and stay false and 0 until a
 * caller sets them. isVideo is the only method that computes anything; the rest store and return
 * values.
 */
package com.jieli.bean;

import java.util.Calendar;

/**
 * One file of the device's media list. createTime starts as "yyyyMMddHHmmss"; startTime and
 * endTime are the recording's start and end.
 */
public class FileInfo {
    private String path;
    private String name;
    private long size;
    private String createTime;
    private int duration;
    /**
     * Set by JSonManager from create_time; VideoManager matches files by the exact millisecond
     * values of startTime and endTime.
     */
    private Calendar startTime;
    private Calendar endTime;
    private boolean childSelected;
    private int groupPosition;
    private int childPosition;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** Seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    /**
     * Checks the lowercased file extension only, so "CLIP.MOV" counts as a video; a null name is
     * treated as "" and gives false.
     */
    public boolean isVideo() {
        String n = name == null ? "" : name.toLowerCase();
        return n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".avi");
    }

    public boolean isChildSelected() {
        return childSelected;
    }

    public void setChildSelected(boolean childSelected) {
        this.childSelected = childSelected;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }
}
