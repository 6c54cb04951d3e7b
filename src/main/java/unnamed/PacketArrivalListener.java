/*
 * Callback that signals that a packet has arrived; it carries no data.
 */
package unnamed;

public interface PacketArrivalListener
{
    void onPacketArrived();
}
