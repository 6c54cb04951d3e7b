/*
 * Callback that is handed a StatusFrame with the card's ready flag and write counter.
 */
package unnamed;

public interface StatusListener
{
    void onStatus(StatusFrame frame);
}
