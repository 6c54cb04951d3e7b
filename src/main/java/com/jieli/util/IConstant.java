package com.jieli.util;

public interface IConstant {
    /** Camera types of the J1 device: its front and its rear camera. */
    int CAMERA_TYPE_FRONT = 1;
    int CAMERA_TYPE_REAR = 2;
    /** A media list of the rear camera carries this in its path. */
    String REAR_LIST_MARK = "rear";
    /** Record states in DeviceSettingInfo. */
    int RECORD_STATE_RECORDING = 1;
    int RECORD_STATE_STANDBY = 2;
    String DIR_THUMB = "/VOC/.thumb/";
}
