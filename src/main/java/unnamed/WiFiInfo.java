/*
 * Immutable holder for the card's SSID, password and channel, each set once in the constructor.
 */
package unnamed;

/** The card's Wi-Fi settings. */
public class WiFiInfo
{
    private final String ssid;
    private final String password;
    /**
     * The channel is stored as given, with no range checked.
     */
    private final int channel;

    public WiFiInfo(String ssid, String password, int channel)
    {
        this.ssid = ssid;
        this.password = password;
        this.channel = channel;
    }

    public String getSsid() {return ssid;}

    public String getPassword() {return password;}

    public int getChannel() {return channel;}
}
