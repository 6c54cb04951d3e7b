/*
 * Callback that is handed a ReportPacket, the card's answer to a request.
 */
package unnamed;

public interface ReportListener
{
    void onReport(ReportPacket report);
}
