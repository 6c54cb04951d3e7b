/*
 * Directory and file callbacks name entries of the de.waldheinz.fs FAT library, while the two TS
 * callbacks name UdriverFileInfo entries instead.
 */
package unnamed;

import android.graphics.Bitmap;

import com.peldenex.wifi.api.UdriverFileInfo;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;

import java.nio.ByteBuffer;

/** Events of the card's files: directories, scans, loads, thumbnails, TS play times, streaming. */
public interface FileLoadListener
{
    void onRootDirectoryReady(FsDirectory rootDirectory);

    void onDirectoryReady(FsDirectoryEntry directory);

    void onScanNewFile(FsDirectory rootDirectory);

    /**
     * bytesLoaded counts the bytes of this entry loaded so far, and rate comes with each report.
     */
    void onFileLoading(FsDirectoryEntry entry, long bytesLoaded, float rate);

    /**
     * The loaded content arrives as a ByteBuffer, together with a Bitmap.
     */
    void onFileLoaded(FsDirectoryEntry entry, Bitmap image, ByteBuffer data);

    void onFileLoadingError(FsDirectoryEntry entry, int reason, String reasonText);

    void onThumbnailImageLoaded(FsDirectoryEntry entry, Bitmap image);

    void onGetTsFileTime(UdriverFileInfo udriverFile, int group);

    void onGetTsFileThumbnail(UdriverFileInfo udriverFile, Bitmap image);

    void onStreamingModeCallback(FsDirectoryEntry entry, boolean isStreamingMode);
}
