package org.videolan.libvlc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.administrator.lc_dvr.base.VorangeType;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListInfo;
import com.jieli.bean.DeviceSettingInfo;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.util.ClientManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's Application: shared state (the Volley queue, the server's config texts, the open
 * screens) and the dashcam Wi-Fi.
 * A dashcam's Wi-Fi is named after its model: the SSID starts with the model's name (B1, C1,
 * C5, C6, D1, D2, J1, T7), then '_', '-' or nothing, e.g. "C1_8A2F".
 */
public class VLCApplication extends Application {
    private static VLCApplication instance;
    public static RequestQueue queue;
    public static Map<String, String> configsDictionary = new HashMap<>();
    /** The Novatek dashcam's file list (VorangeDvrVideo), newest first. */
    public static List<VideoListInfo.LISTBean.ALLFileBean.FileBean> dvrVideoList = new ArrayList<>();
    private static final List<Activity> activities = new ArrayList<>();
    public static WifiManager wifiManager;
    /** Uploads shared videos; the setting qiniu_up_host (host:port) replaces Qiniu's own hosts. */
    public static UploadManager uploadManager;
    public static boolean isSecClosed;
    private final DeviceSettingInfo deviceSettingInfo = new DeviceSettingInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        queue = Volley.newRequestQueue(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String upHost = PreferenceUtil.getString("qiniu_up_host", "");
        uploadManager = new UploadManager(new Configuration.Builder()
                .zone(upHost.isEmpty() ? AutoZone.autoZone : new FixedZone(new String[]{upHost}))
                .useHttps(upHost.isEmpty())
                .build());
    }

    public static VLCApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Closes every screen added with addActivity. */
    public static void removeALLActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /** The connected Wi-Fi's SSID (as WifiInfo gives it) when it is a dashcam's, else null. */
    public static String getDvrWifiName(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        return ssid != null && typeOf(ssid) != null ? ssid : null;
    }

    public static String getDvrWifiName() {
        return getDvrWifiName(getAppContext());
    }

    /** The model of the connected dashcam, from its Wi-Fi name; null when none is connected. */
    public static VorangeType getVorangeType(Context context) {
        String ssid = getDvrWifiName(context);
        return ssid == null ? null : typeOf(ssid);
    }

    private static VorangeType typeOf(String ssid) {
        String name = ssid.replace("\"", "");
        for (VorangeType type : VorangeType.values()) {
            if (name.equals(type.name()) || name.startsWith(type.name() + "_") || name.startsWith(type.name() + "-")) {
                return type;
            }
        }
        return null;
    }

    public void showToastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastShort(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /** The J1 dashcam's SD card, as the device last reported it. */
    public boolean isSdcardExist() {
        return deviceSettingInfo.isSdOnline();
    }

    public DeviceSettingInfo getDeviceSettingInfo() {
        return deviceSettingInfo;
    }

    public String getUUID() {
        return deviceSettingInfo.getUUID();
    }

    /** Command 1: connect the J1 device's control client to ip. */
    public void sendCommandToService(int cmd, String ip) {
        if (cmd == 1) {
            ClientManager.getClient().registerNotifyListener(deviceSettingInfo);
            ClientManager.getClient().create(ip, DeviceClient.PORT);
        }
    }
}
