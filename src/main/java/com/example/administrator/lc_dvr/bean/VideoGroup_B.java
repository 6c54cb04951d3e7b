/*
 * Groups VideoBean_B entries under a time string with a group selection flag that the two-argument
 * constructor resets to false; this flag is separate from each entry's own child flag, so keeping
 * the two consistent is left to the caller.
 */
package com.example.administrator.lc_dvr.bean;

import java.util.ArrayList;

public class VideoGroup_B {
    private String time;
    private boolean isGroupSelected;
    private ArrayList<VideoBean_B> list;

    public VideoGroup_B() {
    }

    public VideoGroup_B(String time, ArrayList<VideoBean_B> list) {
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

    public ArrayList<VideoBean_B> getList() {
        return list;
    }

    public void setList(ArrayList<VideoBean_B> list) {
        this.list = list;
    }

    public boolean isGroupSelected() {
        return isGroupSelected;
    }

    public void setGroupSelected(boolean groupSelected) {
        isGroupSelected = groupSelected;
    }
}
