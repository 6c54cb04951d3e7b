package unnamed;

/** A card packet that this app receives but does not act on. */
public class FileListPacket extends Packet
{
    public FileListPacket(byte[] data, int length)
    {
        super(data, length);
    }
}
