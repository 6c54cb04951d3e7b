/*
 * One header group of the J1 file list: the time text shown for the group, whether the whole group
 * is selected, and its files. The selection flag and the list can both be replaced after
 * construction.
 */
package com.example.administrator.lc_dvr.bean;

import com.jieli.bean.FileInfo;

import java.util.ArrayList;

/**
 * Like VideoGroupModel but holds the J1 dashcam's FileInfo entries.
 */
public class VideoGroupJieliModel {
    private String time;
    private boolean isGroupSelected;
    private ArrayList<FileInfo> list;

    public VideoGroupJieliModel(String time, boolean isGroupSelected, ArrayList<FileInfo> list) {
        this.time = time;
        this.isGroupSelected = isGroupSelected;
        this.list = list;
    }

    public String getTime() {
        return time;
    }

    public boolean isGroupSelected() {
        return isGroupSelected;
    }

    public void setGroupSelected(boolean groupSelected) {
        isGroupSelected = groupSelected;
    }

    public ArrayList<FileInfo> getList() {
        return list;
    }

    /**
     * Stores the reference without copying it, so later changes to the passed list show through
     * this group.
     */
    public void setList(ArrayList<FileInfo> list) {
        this.list = list;
    }
}
