/*
 * Starts and stops video recording on a device reached through the shared ClientManager client.
 * setJieliConnect either opens the connection and registers both listeners, or, if already
 * connected, starts recording at once when the device reports standby. Once the connect listener
 * sees state 0, it requests device access and then starts recording under the same standby check.
 * stopJieliVideo keeps the caller's listener in the shared static completedListener, and
 * onNotifyListener later reports the stop result through it when a VIDEO_CTRL notice arrives.
 */
package com.jieli;

import android.text.TextUtils;

import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.utils.LogFactory;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.util.ClientManager;
import com.jieli.util.Dbug;
import com.jieli.util.IConstant;
import com.jieli.util.json.listener.OnCompletedListener;

import org.videolan.libvlc.VLCApplication;

public class JieliUtil {
    private static final String tag = "JieliUtil";
    /**
     * Set by stopJieliVideo and read by onNotifyListener; only the latest caller is kept, and it
     * is never cleared, so later VIDEO_CTRL notices reach it too.
     */
    static OnCompletedListener completedListener;
    // 设备连接通知的接口
    private static final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer state) {
            LogFactory.e(tag, "--onStateChanged-- " + Constants.getConnectDescription(state));
            // Only state 0 is handled as a successful connection; every other state is just
            // logged.
            if (state == 0) {
                LogFactory.e(tag, "杰里设备连接成功, connect device success...");
                ClientManager.getClient().tryToAccessDevice("1.0.0", new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        // A code of 1 counts as sent; on any other code the record-state check
                        // below still runs.
                        if (code != 1) {
                            LogFactory.e(tag, "Send failed!!!");
                        }

                        LogFactory.e(tag, "录像状态：" + VLCApplication.getInstance().getDeviceSettingInfo().getRecordState());
                        // Recording starts only from standby, so a device that is already
                        // recording gets no second start request.
                        if (IConstant.RECORD_STATE_STANDBY == VLCApplication.getInstance().getDeviceSettingInfo().getRecordState()) {
                            startJieliVideo();
                        }
                    }
                });
            }
        }
    };

    private static final OnNotifyListener onNotifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo notifyInfo) {
            // An error type of 0 means the notice carries no error; any other value takes the
            // error branch.
            if (notifyInfo.getErrorType() == 0) {
                switch (notifyInfo.getTopic()) {
                    case "SD_STATUS":
                        "1".equals(notifyInfo.getParams().get("online"));
                        break;
                    case "VIDEO_CTRL":
                        // A status that is present and not "1" is treated as recording stopped; an
                        // empty status or "1" sends nothing to the listener.
                        if (!TextUtils.isEmpty(notifyInfo.getParams().get("status")) && !"1".equals(notifyInfo.getParams().get("status"))) {
                            Dbug.e(tag, "杰里停止录像成功了" + notifyInfo.toString());
                            if (completedListener != null)
                                completedListener.onCompleted(true);
                        }
                        break;
                }
            } else {
                Dbug.e(tag, Code.getCodeDescription(notifyInfo.getErrorType()));
                // Any error notice on the VIDEO_CTRL topic is reported to the stored listener as a
                // failed stop.
                switch (notifyInfo.getTopic()) {
                    case "VIDEO_CTRL":
                        if (completedListener != null)
                            completedListener.onCompleted(false);
                        VLCApplication.getInstance().showToastShort("停止录像失败，请重试！");
                        break;
                }
            }
        }
    };

    public static void setJieliConnect() {
        LogFactory.e(tag, "--杰里的wifi连接上了----" + ClientManager.getClient().isConnected());
        // When not connected, the service is asked to connect and the listeners are registered;
        // recording then starts from deviceConnectStateListener once state 0 arrives.
        if (!ClientManager.getClient().isConnected()) {
            VLCApplication.getInstance().sendCommandToService(1, Constant.deviceAddress("192.168.1.1"));
            ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
            ClientManager.getClient().registerNotifyListener(onNotifyListener);
        } else {
            if (IConstant.RECORD_STATE_STANDBY == VLCApplication.getInstance().getDeviceSettingInfo().getRecordState()) {
                startJieliVideo();
            }
        }
    }

    /**
     * The stop result arrives later through the VIDEO_CTRL topic in onNotifyListener. A request
     * that could not be sent reports false at once, as no notice will follow.
     */
    public static void stopJieliVideo(OnCompletedListener listener) {
        // Stored before the request is sent so that the VIDEO_CTRL notice for this request finds
        // the listener.
        completedListener = listener;
        Dbug.e(tag, "杰里开始停止录像");
        ClientManager.getClient().tryToRecordVideo(false, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    VLCApplication.getInstance().showToastShort("停止录像失败，请重试！");
                    Dbug.e(tag, "Send failed");
                    // Uses the parameter rather than the static field, so this send failure goes
                    // to this call's own listener.
                    if (listener != null)
                        listener.onCompleted(false);
                }
            }
        });
    }

    public static void startJieliVideo() {
        Dbug.e(tag, "杰里开启录像");
        ClientManager.getClient().tryToRecordVideo(true, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                // Only a failed send is reported, through a toast; a start has no completion
                // listener.
                if (code != 1) {
                    VLCApplication.getInstance().showToastShort("开启录像失败，请重试！");
                    Dbug.e(tag, "Send failed");
                }
            }
        });
    }
}
