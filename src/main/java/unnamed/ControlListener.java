/*
 * Callback that receives the card's Wi-Fi operation-mode packet as a ControlPacket.
 */
package unnamed;

public interface ControlListener
{
    void onControl(ControlPacket packet);
}
