package com.peldenex.wifi.api;

import unnamed.OffsetPacket;

/**
 * A thread for sending offset packets to the WSD Receiver
 *
 */
class OffsetSender extends Thread {
    final WiFiSDManager manager;

    final int offset;

    /**
     * Class constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     * @param offset the offset to send
     *
     */
    OffsetSender(WiFiSDManager wiFiSDManager, int offset) {
        super();
        manager=wiFiSDManager;
        this.offset=offset;
    }

    /**
     * The packet is built and sent on this thread; the offset is passed through unchanged.
     */
    @Override
    public void run(){
        OffsetPacket params=new OffsetPacket();
        params.setOffset(offset);
        manager.sendPacket(params);
    }
}
