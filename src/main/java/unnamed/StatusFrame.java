package unnamed;

import java.io.IOException;

/** The card's status (command 4): card ready, and a counter that moves whenever its data change. */
public class StatusFrame extends Packet
{
    private boolean ready;
    private int writeCount;

    public StatusFrame(byte[] data, int length)
    {
        super(data, length);
        try
        {
            ready = in.readBoolean();
            writeCount = in.readInt();
        }
        catch (IOException | NullPointerException e)
        {
            valid = false;
        }
    }

    public boolean isReady() {return ready;}

    public int getWriteCount() {return writeCount;}
}
