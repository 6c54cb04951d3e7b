package unnamed;

import de.waldheinz.fs.BlockDevice;
import de.waldheinz.fs.FileSystem;

import java.io.IOException;

/**
 * A card found on the network: what it announced, its disk (sectors read and written over the
 * link) and, once mounted, its file system and FAT layout.
 */
public class WiFiSdDevice
{
    public FileSystem fileSystem;
    public FormatLayout fatParams;
    /** Set by an exFAT mount; fat32-lib mounts FAT only, so it stays false. */
    public boolean fsReady;
    private final DeviceInfo info;
    private final String host;
    private final BlockDevice disk;
    private boolean autoConnect;

    public WiFiSdDevice(DeviceInfo info, String host, BlockDevice disk)
    {
        this.info = info;
        this.host = host;
        this.disk = disk;
        autoConnect = (info.flags & DeviceInfo.FLAG_AP_MODE) != 0;
    }

    public String getHost() {return host;}

    public String getFirmware() {return info.firmware;}

    public String getSubVersion() {return info.subVersion;}

    public String getMac() {return info.mac;}

    /** Sectors of 512 bytes. */
    public long getCapacity() {return info.sectors;}

    /** Bytes. */
    public long getSize() {return info.sectors * 512;}

    public boolean isLogoSupported() {return (info.flags & DeviceInfo.FLAG_LOGO) != 0;}

    public boolean isAutoConnect() {return autoConnect;}

    public void setAutoConnect(boolean autoConnect) {this.autoConnect = autoConnect;}

    public BlockDevice getDisk() {return disk;}

    /** Drops sectors read ahead, so that the next reads come from the card. */
    public void flushCache() throws IOException
    {
        disk.flush();
    }
}
