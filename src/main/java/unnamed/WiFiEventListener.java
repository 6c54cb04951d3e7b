/*
 * Callbacks for received Wi-Fi settings, an operating-mode change and updated SD data.
 */
package unnamed;

public interface WiFiEventListener
{
    void onWiFiInfoReceived(WiFiInfo info);

    void onWiFiOPModeChanged();

    void onSDDataUpdated();
}
