package unnamed;

import de.waldheinz.fs.FsFile;

/** Events of the card itself: found, logged in, mounted, lost, errors, and write/format/delete results. */
public interface DeviceListener
{
    void onDeviceFound(WiFiSdDevice device);

    void onAuthenticateResult(int result);

    void onFileSystemConstructed();

    void onDeviceError(int errorCode, String errmsg);

    void onNoReceivePacket(boolean no);

    void onFileWriteDone(FsFile file);

    void onFileWriteError(int errno, String result);

    void onFormatResult(int msgWhat, int arg1, int arg2);

    void onDeleteFileResult(int msgWhat, int arg1, int arg2);

    void onDisplayLogo(byte[] imageByte);
}
