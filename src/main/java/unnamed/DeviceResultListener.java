/*
 * Callbacks for a request's progress, result and errors, and for PlaybackPacket status.
 */
package unnamed;

public interface DeviceResultListener
{
    void onProgress(ProgressInfo info);

    void onResult(ResultInfo info);

    void onError(ErrorInfo info);

    void onStatus(PlaybackPacket packet);
}
