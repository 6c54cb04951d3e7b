package unnamed;

import java.io.IOException;

/** Sets the card's write-time origin, in seconds since 1970 (command 7). */
public class OffsetPacket extends Packet
{
    public OffsetPacket()
    {
        super(PacketHelper.OFFSET);
    }

    public void setOffset(int offset)
    {
        try
        {
            body().writeInt(offset);
        }
        catch (IOException e)
        {
            // a byte array stream does not fail
        }
    }
}
