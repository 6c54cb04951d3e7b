/*
 * Keeps the device's state in fields that only onNotify writes and the getters read. Each
 * notification whose error type is 0 updates the one field that matches its topic; other topics
 * change nothing. cameraType keeps its front-camera default, because nothing here changes it.
 */
package com.jieli.bean;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.util.IConstant;

/**
 * What the connected J1 device reported of itself: record state, SD card, UUID. Kept up to date
 * from the device's notifications.
 */
public class DeviceSettingInfo implements OnNotifyListener {
    private int recordState;
    private int cameraType = IConstant.CAMERA_TYPE_FRONT;
    private boolean sdOnline;
    private String uuid;

    @Override
    public void onNotify(NotifyInfo notifyInfo) {
        // A notification with any error type other than 0 is dropped whole, so a failed report
        // never overwrites the last good value.
        if (notifyInfo.getErrorType() != 0) return;
        switch (notifyInfo.getTopic()) {
            case "VIDEO_CTRL":
                // Only the string "1" means recording; any other status, or none, sets standby, so
                // the 0 "not known yet" value lasts only until the first VIDEO_CTRL.
                recordState = "1".equals(notifyInfo.getParams().get("status")) ? IConstant.RECORD_STATE_RECORDING : IConstant.RECORD_STATE_STANDBY;
                break;
            case "SD_STATUS":
                // "1" means the card is present; any other value or a missing key means absent.
                sdOnline = "1".equals(notifyInfo.getParams().get("online"));
                break;
            case "APP_ACCESS":
                // Overwritten by each APP_ACCESS, with null when that notification has no "uuid"
                // parameter.
                uuid = notifyInfo.getParams().get("uuid");
                break;
        }
    }

    /** 1 recording, 2 standby, 0 not known yet. */
    public int getRecordState() {
        return recordState;
    }

    public int getCameraType() {
        return cameraType;
    }

    public boolean isSdOnline() {
        return sdOnline;
    }

    public String getUUID() {
        return uuid;
    }
}
