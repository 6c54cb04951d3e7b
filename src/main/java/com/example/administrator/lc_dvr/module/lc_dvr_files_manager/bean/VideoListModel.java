/*
 * A mutable holder for one dashcam video, with no logic of its own. Whatever builds the grouped
 * list fills it through the setters, and the list reads it back through the getters, along with
 * its selection state and position.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean;

/**
 * A dashcam video in a grouped list: name, device path, size in bytes, time "yyyy.MM.dd HH:mm:ss", thumbnail URL, and its place and selection in the list.
 */
public class VideoListModel {
    private String name;
    private String path;
    /**
     * A long, so sizes above the int range, about 2 GB, still fit; 0 until set.
     */
    private long size;
    /**
     * Kept as text, so sorting by it compares characters, which gives time order only while every
     * value keeps the same fixed-width form.
     */
    private String time;
    private String thumbImg;
    private boolean childSelected;
    /**
     * Both positions default to 0, which is also a real position, so a model that was never placed
     * looks like the first child of the first group.
     */
    private int groupPosition;
    private int childPosition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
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
