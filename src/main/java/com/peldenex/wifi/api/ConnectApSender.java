package com.peldenex.wifi.api;

import unnamed.ConnectPacket;

/**
 * An internal class for connect AP
 */
class ConnectApSender extends Thread {
    final WiFiSDManager manager;
    final boolean connectToMyAp;
    final int connectToMyApIdx;

    /**
     * Class constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     * @param _connectToMyAp whether to connect to one of your own APs
     * @param _connectToMyApIdx index of the AP to connect to
     */
    ConnectApSender(WiFiSDManager wiFiSDManager, boolean _connectToMyAp, int _connectToMyApIdx) {
        super();
        manager=wiFiSDManager;
        connectToMyAp = _connectToMyAp;
        connectToMyApIdx = _connectToMyApIdx;
    }

    /**
     * The packet is sent from this thread, so the caller's thread never runs sendPacket. The index
     * is passed through unchecked.
     */
    @Override
    public void run(){
        ConnectPacket params=new ConnectPacket(connectToMyAp, connectToMyApIdx);
        manager.sendPacket(params);
    }

}
