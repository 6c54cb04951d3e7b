package com.example.administrator.lc_dvr.common.constant;

import com.example.administrator.lc_dvr.base.VorangeType;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;

public class Constant {
    /** The AIT dashcams' (D2, C5, C6) address on their own Wi-Fi. */
    private static final String AIT_HOST = "192.72.1.1";
    /** The fixed device addresses that the code names. */
    private static final String[] DEVICE_ADDRESSES = {"192.168.1.254", "192.168.1.1", AIT_HOST};
    /** Setting: when set, the host that stands for every device address (e.g. 127.0.0.1). */
    public static final String DEVICE_HOST = "device_host";
    /** The cloud API's base URL when the setting api_base_url is unset (RetrofitManager). */
    public static final String API_BASE_URL = "https://api.dashcam.example/";

    /** The base URL of an AIT dashcam's web interface. */
    public static String getHost(VorangeType type) {
        return deviceAddress("http://" + AIT_HOST);
    }

    /** s with each fixed device address replaced by the device_host setting when that is set. */
    public static String deviceAddress(String s) {
        String host = PreferenceUtil.getString(DEVICE_HOST, "");
        if (host.isEmpty()) return s;
        for (String address : DEVICE_ADDRESSES) {
            s = s.replace("//" + address, "//" + host);
            if (s.equals(address)) return host;
        }
        return s;
    }
}
