package com.peldenex.udriver;

/**
 * The Wi-Fi SD card link's ports: the card listens on CARD_PORT; the phone's end takes any free
 * port (0).
 */
public interface WiFiSDConfiguration {
    int LOCAL_PORT = 0;
    int CARD_PORT = 28001;
}
