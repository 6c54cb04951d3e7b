/*
 * Reads the search answer's fields, in wire order, into package-visible fields.
 */
package unnamed;

import java.io.IOException;

/** The card's answer to a search (command 1): its name, versions, MAC, sector count and flags. */
public class DeviceInfo extends Packet
{
    public static final int FLAG_AP_MODE = 1;
    public static final int FLAG_LOGO = 2;
    String hostName = "", firmware = "", subVersion = "", mac = "";
    long sectors;
    int flags;

    /**
     * The fields are read in this fixed order; a short body or a bad header (in left null) marks
     * the packet invalid, keeping the fields read so far and the defaults for the rest.
     */
    public DeviceInfo(byte[] data, int length)
    {
        super(data, length);
        try
        {
            hostName = in.readUTF();
            firmware = in.readUTF();
            subVersion = in.readUTF();
            mac = in.readUTF();
            sectors = in.readLong();
            flags = in.readInt();
        }
        catch (IOException | NullPointerException e)
        {
            valid = false;
        }
    }

    public String getHostName() {return hostName;}
}
