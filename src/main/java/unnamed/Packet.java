package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A datagram of the card link: the PacketHelper header (magic, command, sequence number) and then
 * the fields of the command, big-endian, strings as modified UTF-8.
 */
public class Packet
{
    protected int command;
    protected int seq;
    protected boolean valid = true;
    protected boolean active;
    /** The fields of a received packet. */
    protected DataInputStream in;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(body);

    public Packet(int command)
    {
        this.command = command;
    }

    public Packet(byte[] data, int length)
    {
        command = PacketHelper.getCommand(data, length);
        valid = command >= 0;
        if (valid)
        {
            seq = ((data[4] & 0xff) << 24) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 8) | (data[7] & 0xff);
            in = new DataInputStream(new ByteArrayInputStream(data, PacketHelper.HEADER, length - PacketHelper.HEADER));
        }
    }

    /** The fields of a packet to send. */
    public DataOutputStream body()
    {
        return out;
    }

    public int getSeq() {return seq;}

    public void setSeq(int seq) {this.seq = seq;}

    public boolean isValid() {return valid;}

    public void setActive(boolean active) {this.active = active;}

    public byte[] toBytes()
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        try
        {
            d.write(PacketHelper.MAGIC);
            d.writeShort(command);
            d.writeInt(seq);
            body.writeTo(d);
        }
        catch (IOException e)
        {
            // a byte array stream does not fail
        }
        return b.toByteArray();
    }
}
