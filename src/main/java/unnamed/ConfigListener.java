/*
 * Callback that receives the card's Wi-Fi settings answer as a ConfigPacket.
 */
package unnamed;

public interface ConfigListener
{
    void onConfig(ConfigPacket packet);
}
