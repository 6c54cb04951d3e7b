package unnamed;

/** A card packet that this app receives but does not act on. */
public class ErrorInfo extends Packet
{
    public ErrorInfo(byte[] data, int length)
    {
        super(data, length);
    }
}
