/*
 * Groups VideoListInfo file entries under a single time string, together with a group-level
 * selection flag; the two-argument constructor always starts the group unselected.
 */
package com.example.administrator.lc_dvr.bean;

import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListInfo;

import java.util.ArrayList;

public class VideoGroup {
    private String time;
    private boolean isGroupSelected;
    /**
     * Stored and returned by reference, so edits made through getList change this group's
     * contents; stays null after the no-argument constructor.
     */
    private ArrayList<VideoListInfo.LISTBean.ALLFileBean.FileBean> list;

    public VideoGroup() {
    }

    public VideoGroup(String time, ArrayList<VideoListInfo.LISTBean.ALLFileBean.FileBean> list) {
        this.time = time;
        this.list = list;
        isGroupSelected = false;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<VideoListInfo.LISTBean.ALLFileBean.FileBean> getList() {
        return list;
    }

    public void setList(ArrayList<VideoListInfo.LISTBean.ALLFileBean.FileBean> list) {
        this.list = list;
    }

    public boolean isGroupSelected() {
        return isGroupSelected;
    }

    public void setGroupSelected(boolean groupSelected) {
        isGroupSelected = groupSelected;
    }
}
