package unnamed;

import java.net.DatagramPacket;

/**
 * Header of every card-link datagram: "WS", a 16-bit command code and a 32-bit sequence number.
 * A request carries its command code; the card answers with the code UDPReceiver switches on (1
 * device info, 9 poll answer, 4 status, 15 Wi-Fi config, 48 op mode, 32 report of a request).
 */
public class PacketHelper
{
    public static final byte[] MAGIC = {'W', 'S'};
    public static final int HEADER = 8;
    /** Largest datagram: a report of 16 sectors and its fields. */
    public static final int MAX_PACKET_SIZE = 16 * 512 + 64;

    public static final int SEARCH = 1;
    public static final int LOGIN = 2;
    public static final int READ = 3;
    public static final int STATUS = 4;
    public static final int WRITE = 6;
    public static final int OFFSET = 7;
    public static final int USB = 8;
    public static final int POLL = 9;
    public static final int CONFIG = 15;
    public static final int CONNECT_AP = 48;

    static int getCommand(byte[] data, int length)
    {
        if (length < HEADER || data[0] != MAGIC[0] || data[1] != MAGIC[1])
            return -1;
        return ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }

    public static int getCommandFromPacket(DatagramPacket packet)
    {
        return getCommand(packet.getData(), packet.getLength());
    }
}
