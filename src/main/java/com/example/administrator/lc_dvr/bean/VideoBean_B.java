/*
 * Holds one selectable file entry: a selection flag, two int positions and a UdriverFileInfo, set
 * together by the four-argument constructor or one at a time through plain setters. VideoGroup_B
 * keeps a list of these under a time label.
 */
package com.example.administrator.lc_dvr.bean;

import com.peldenex.wifi.api.UdriverFileInfo;

public class VideoBean_B {

    /**
     * Starts false when the no-argument constructor is used; setChildSelected changes it without
     * touching the two positions.
     */
    private boolean isChildSelected;
    private int childPosition;
    private int groupPosition;
    private UdriverFileInfo fileBean;



    public VideoBean_B() {
    }

    public VideoBean_B(boolean isChildSelected, int childPosition, int groupPosition, UdriverFileInfo fileBean) {

        this.isChildSelected = isChildSelected;
        this.childPosition = childPosition;
        this.groupPosition = groupPosition;
        this.fileBean = fileBean;
    }

    public boolean isChildSelected() {
        return isChildSelected;
    }

    public void setChildSelected(boolean childSelected) {
        isChildSelected = childSelected;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public UdriverFileInfo getFileBean() {
        return fileBean;
    }

    public void setFileBean(UdriverFileInfo fileBean) {
        this.fileBean = fileBean;
    }

}
