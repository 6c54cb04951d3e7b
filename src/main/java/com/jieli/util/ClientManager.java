package com.jieli.util;

import com.jieli.lib.dv.control.DeviceClient;

/**
 * Holds the one control client of the J1 device.
 */
public class ClientManager {
    private static DeviceClient client;

    public static synchronized DeviceClient getClient() {
        if (client == null) {
            client = new DeviceClient();
        }
        return client;
    }
}
