package unnamed;

/** A card packet that this app receives but does not act on. */
public class ResultInfo extends Packet
{
    public ResultInfo(byte[] data, int length)
    {
        super(data, length);
    }
}
