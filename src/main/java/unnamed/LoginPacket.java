package unnamed;

import java.io.IOException;

/** Logs in to the card (command 2); the card reports status 0 (accepted) or 1 (refused). */
public class LoginPacket extends Packet
{
    public LoginPacket(String username, String password)
    {
        super(PacketHelper.LOGIN);
        try
        {
            body().writeUTF(username == null ? "" : username);
            body().writeUTF(password == null ? "" : password);
        }
        catch (IOException e)
        {
            // a byte array stream does not fail
        }
    }
}
