package com.peldenex.wifi.api;

import de.waldheinz.fs.FsDirectoryEntry;

/**
 * A file info together with its file system entry
 */
public class UdriverFileInfoWithFS { 
    /**
     * The entry is used for reading the file; the info object is the one reported to listeners.
     */
    FsDirectoryEntry fsDirectoryEntry;
    UdriverFileInfo udriverFileInfo;
    final WiFiSDManager manager;

    /**
     * Class constructor
     *
     * @param wiFiSDManager a reference to the WiFiSDManager instance
     * @param udriverFileInfo the file info
     * @param fsDirectoryEntry the file system entry of the file
     *
     */
    public UdriverFileInfoWithFS(WiFiSDManager wiFiSDManager, UdriverFileInfo udriverFileInfo, FsDirectoryEntry fsDirectoryEntry) {
        manager=wiFiSDManager;
        this.fsDirectoryEntry = fsDirectoryEntry;
        this.udriverFileInfo = udriverFileInfo;
    }
}
