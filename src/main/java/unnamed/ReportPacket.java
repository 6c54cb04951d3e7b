package unnamed;

import java.io.IOException;

/**
 * The card's report on a request (command 32): the request's command, its sequence number (in
 * the header), a status (a read or write: 1 done, 0 failed; a login: 0 accepted, 1 refused) and,
 * for a read, the sectors.
 */
public class ReportPacket extends Packet
{
    private int type;
    private int status;
    private byte[] data = new byte[0];

    public ReportPacket(byte[] data, int length)
    {
        super(data, length);
        try
        {
            type = in.readShort();
            status = in.readByte();
            this.data = new byte[in.available()];
            in.readFully(this.data);
        }
        catch (IOException | NullPointerException e)
        {
            valid = false;
        }
    }

    public int getType() {return type;}

    public int getStatus() {return status;}

    public byte[] getData() {return data;}
}
