/*
 * Callback that receives the card's search answer, parsed as DeviceInfo.
 */
package unnamed;

public interface ConnectListener
{
    void onConnect(DeviceInfo info);
}
