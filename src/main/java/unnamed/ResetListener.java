/*
 * Callback for a reset, which carries no data with it.
 */
package unnamed;

public interface ResetListener
{
    void onReset();
}
