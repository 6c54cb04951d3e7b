package unnamed;

/** A card packet that this app receives but does not act on. */
public class PlaybackPacket extends Packet
{
    public PlaybackPacket(byte[] data, int length)
    {
        super(data, length);
    }
}
