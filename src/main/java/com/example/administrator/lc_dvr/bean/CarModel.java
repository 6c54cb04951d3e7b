package com.example.administrator.lc_dvr.bean;

/**
 * A T7 car model file: name, file name on the server and the device, version, size in MB.
 */
public class CarModel {
    private String name;
    private String src;
    private String version;
    private String size;

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }
}
