/*
 * A plain holder with a getter and setter for each of its three strings and no checks, so each
 * field stays null until its setter is called.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean;

/**
 * A video on the phone: file name, folder path (ending in /) and creation time.
 */
public class LocalFileInfo {
    private String fileName;
    /**
     * Stored as given; nothing here adds or checks the trailing slash.
     */
    private String filePath;
    private String fileCreateTime;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileCreateTime() {
        return fileCreateTime;
    }

    public void setFileCreateTime(String fileCreateTime) {
        this.fileCreateTime = fileCreateTime;
    }
}
