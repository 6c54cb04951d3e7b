/*
 * Read-only holder of one feed video's id, title, URL, time text and source. It has getters only,
 * with no setters or constructor arguments.
 */
package com.example.administrator.lc_dvr.bean;

/**
 * A short video of the unit's feed.
 */
public class VideoBean {
    private int id;
    private String title;
    private String url;
    private String ctime;
    private String from;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCtime() {
        return ctime;
    }

    public String getFrom() {
        return from;
    }
}
