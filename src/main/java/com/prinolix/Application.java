package com.prinolix;

import com.lc.device.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.videolan.libvlc.VLCApplication;

/**
 * The manifest's application: VLCApplication plus the WeChat API that pays and shares.
 */
public class Application extends VLCApplication {
    public static IWXAPI wxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        wxapi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
        wxapi.registerApp(getString(R.string.wx_app_id));
    }
}
