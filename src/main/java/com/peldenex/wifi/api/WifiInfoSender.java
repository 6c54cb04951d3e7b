package com.peldenex.wifi.api;

import unnamed.ConfigPacket;
import unnamed.WiFiInfo;

/**
 * A thread for sending new WiFi parameters to the WSD Receiver
 *
 */
class WifiInfoSender extends Thread {
    final WiFiSDManager manager;
    final WiFiInfo wifiInfo;

    /**
     * Class constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     * @param info a WiFiInfo instance containing new WiFi parameters
     *
     */
    WifiInfoSender(WiFiSDManager wiFiSDManager, WiFiInfo info) {
        super();
        manager=wiFiSDManager;
        wifiInfo=info;
    }

    /**
     * The flag is set before the packet is built and sent; this thread never clears it.
     */
    @Override
    public void run(){
        manager.wifiConnecting =true;
        ConfigPacket params=new ConfigPacket();
        params.setWiFiInfo(wifiInfo);
        manager.sendPacket(params);
    }
}
