/*
 * Callback that is handed a PlayStatePacket parsed from the card.
 */
package unnamed;

public interface PlayStateListener
{
    void onPlayState(PlayStatePacket packet);
}
