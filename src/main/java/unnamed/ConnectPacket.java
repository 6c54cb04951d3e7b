package unnamed;

import java.io.IOException;

/** Asks the card (command 48) to join one of its stored access points, or to be its own one. */
public class ConnectPacket extends Packet
{
    public ConnectPacket(boolean connectToMyAp, int index)
    {
        super(PacketHelper.CONNECT_AP);
        try
        {
            body().writeBoolean(connectToMyAp);
            body().writeInt(index);
        }
        catch (IOException e)
        {
            // a byte array stream does not fail
        }
    }
}
