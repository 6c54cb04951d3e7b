package com.peldenex.wifi.api;

import unnamed.LoginPacket;

/**
 * A thread for sending login packets to the WSD Receiver
 *
 */
class LoginSender extends Thread {
    final WiFiSDManager manager;

    final String password;
    final String username;

    /**
     * Class constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     * @param username login user name
     * @param pwd login password
     *
     */
    LoginSender(WiFiSDManager wiFiSDManager,String username, String pwd) {
        super();
        manager=wiFiSDManager;
        password=pwd;
        this.username=username;
    }

    /**
     * The credentials are sent as given, on this thread rather than the caller's.
     */
    @Override
    public void run(){
        LoginPacket params=new LoginPacket(username,password);
        manager.sendPacket(params);
    }
}
