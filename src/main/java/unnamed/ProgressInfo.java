package unnamed;

/** A card packet that this app receives but does not act on. */
public class ProgressInfo extends Packet
{
    public ProgressInfo(byte[] data, int length)
    {
        super(data, length);
    }
}
