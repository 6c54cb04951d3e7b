/*
 * Pairs a time string with a list of VideoListModel items and a group selection flag; unlike
 * VideoGroup, the full constructor takes the initial flag from the caller instead of forcing
 * false.
 */
package com.example.administrator.lc_dvr.bean;

import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListModel;

import java.util.ArrayList;

public class VideoGroupModel {
    private String time;
    private boolean isGroupSelected;
    /**
     * Kept and handed out as the same object, not a copy; null until set if built with no
     * arguments.
     */
    private ArrayList<VideoListModel> list;

    public VideoGroupModel() {
    }

    public VideoGroupModel(String time, boolean isGroupSelected, ArrayList<VideoListModel> list) {
        this.time = time;
        this.isGroupSelected = isGroupSelected;
        this.list = list;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isGroupSelected() {
        return isGroupSelected;
    }

    public void setGroupSelected(boolean groupSelected) {
        isGroupSelected = groupSelected;
    }

    public ArrayList<VideoListModel> getList() {
        return list;
    }

    public void setList(ArrayList<VideoListModel> list) {
        this.list = list;
    }
}
