package unnamed;

import java.io.IOException;

/**
 * Wi-Fi settings (command 15). Sent without settings it asks for them, with settings it sets them;
 * the card answers with the settings it holds.
 */
public class ConfigPacket extends Packet
{
    private WiFiInfo wifiInfo;

    public ConfigPacket()
    {
        super(PacketHelper.CONFIG);
    }

    public ConfigPacket(byte[] data, int length)
    {
        super(data, length);
        try
        {
            wifiInfo = new WiFiInfo(in.readUTF(), in.readUTF(), in.readInt());
        }
        catch (IOException | NullPointerException e)
        {
            valid = false;
        }
    }

    public void setWiFiInfo(WiFiInfo info)
    {
        wifiInfo = info;
        try
        {
            body().writeUTF(info.getSsid());
            body().writeUTF(info.getPassword());
            body().writeInt(info.getChannel());
        }
        catch (IOException e)
        {
            // a byte array stream does not fail
        }
    }

    public WiFiInfo getWiFiInfo() {return wifiInfo;}
}
