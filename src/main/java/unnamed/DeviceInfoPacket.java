package unnamed;

import java.io.IOException;

/** The card's answer to a poll (command 9): its last write time and its name. */
public class DeviceInfoPacket extends Packet
{
    private long time;
    private String hostName = "";

    public DeviceInfoPacket(byte[] data, int length)
    {
        super(data, length);
        try
        {
            time = in.readLong();
            hostName = in.readUTF();
        }
        catch (IOException | NullPointerException e)
        {
            valid = false;
        }
    }

    public long getTime() {return time;}

    public String getHostName() {return hostName;}
}
