package unnamed;

/** A card packet that this app receives but does not act on. */
public class PlayStatePacket extends Packet
{
    public PlayStatePacket(byte[] data, int length)
    {
        super(data, length);
    }
}
