package unnamed;

import java.io.IOException;

/** The card's Wi-Fi operation mode (command 48): its own access point, or a client of one. */
public class ControlPacket extends Packet
{
    private boolean apMode;

    public ControlPacket(byte[] data, int length)
    {
        super(data, length);
        try
        {
            apMode = in.readBoolean();
        }
        catch (IOException | NullPointerException e)
        {
            valid = false;
        }
    }

    public boolean isApMode() {return apMode;}
}
