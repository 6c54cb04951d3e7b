package com.example.administrator.lc_dvr.bean;

/**
 * A news item of the unit's feed.
 */
public class NewsBean {
    private String title;
    private String icon;
    private String ctime;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getCtime() {
        return ctime;
    }
}
