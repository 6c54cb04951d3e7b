package com.t7.util;

/**
 * One choice of the T7 UI picker (T7UiSetView): the id the device knows it by and the title shown
 * on the wheel.
 */
public class UIModel {

    private int id;
    private String title;

    public UIModel(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
