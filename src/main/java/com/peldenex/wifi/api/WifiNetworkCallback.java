package com.peldenex.wifi.api;

import android.net.ConnectivityManager;
import android.net.Network;

import com.peldenex.wifi.debug.DXTdebug;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A network callback that recreates the UDP receiver and binds its socket to the available network
 */
class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {

    final WiFiSDManager manager;
    final ConnectivityManager connectivityManager;

    /**
     * Class constructor
     *
     * @param manager a reference to the WiFiSDManager instance
     * @param connectivityManager the ConnectivityManager this callback is registered with
     */
    WifiNetworkCallback(WiFiSDManager manager, ConnectivityManager connectivityManager) {
        super();
        this.manager = manager;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        DXTdebug.debug_Format("onAvailable  network:"+network+", connectivityManager:"+connectivityManager);
        try {
            // The flags and host name are read before stop() so they can still be passed to
            // onWiFiConnected once the old receiver is gone.
            int flags = manager.udpReceiver.getFlags();
            String hostName = manager.udpReceiver.getHostName();
            manager.udpReceiver.stop();

            InetAddress hostInetAddr = manager.resolveAddress();
            manager.udpReceiver = new UDPReceiver(28001, hostInetAddr);
            manager.datagramSocket = manager.udpReceiver.getSocket();
            manager.onWiFiConnected(flags, hostName);
            // Binding sends the new socket's traffic over this network instead of the default
            // route.
            network.bindSocket(manager.datagramSocket);

            manager.connected = true;
        } catch (IOException e) {
            // The callback stays registered, so the next available network tries again.
            DXTdebug.debug_Format("onAvailable exception:"+e);
            e.printStackTrace();
            return;
        }
        // Unregistering here means later network changes do not rebuild the receiver again.
        connectivityManager.unregisterNetworkCallback(this);
        manager.connected = true;
    }
}
