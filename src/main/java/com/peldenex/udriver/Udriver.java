/*
 * Dispatch happens in one place: the private constructor binds four Handlers to the main looper,
 * and each routes DxtWiFi's messages to one on*Message method. Callers must run initialUdriver
 * first, which sets linked and registers those handlers; until then start, addListener and the
 * file actions return silently. A FILE_SCAN message starts a worker thread that walks the card's
 * directory tree, then swaps fileList and entries on the main thread. entries maps each listed
 * UdriverFileInfo to its FsDirectoryEntry; playVideo, downloadFile and deleteFile depend on it.
 * One download (downloadEntry, downloadTarget, downloadTemp) and one delete (deleting) are tracked
 * at a time.
 */
package com.peldenex.udriver;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldenex.wifi.api.DxtWiFi;
import com.peldenex.wifi.api.UdriverFileInfo;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Wi-Fi SD card as the B1 screens use it: one instance over DxtWiFi. It starts the card link,
 * keeps the list of the card's files (newest first), and turns DxtWiFi's handler messages into
 * the listener calls that the screens implement, on the main thread.
 */
public class Udriver implements WiFiSDConfiguration {
    /**
     * Built when the class loads; the constructor is private, so this is the only Udriver.
     */
    public static final Udriver udriver = new Udriver();

    /**
     * Every registered listener gets the same call for each login message, on the main thread.
     */
    public interface LoginResultListener {
        /** 0 when the card accepted the login, 1 when it refused it. */
        void onLoginResultListener(int result);

        /**
         * Default no-op, so screens that don't care about discovery need not implement it.
         */
        default void onDeviceFoundListener() {
        }

        void onDeviceReadyListener();

        /**
         * Only for a DEVICE_ERROR whose obj equals "duplicate file".
         */
        void onDeviceErrorDuplicateFileListener();

        /**
         * For every other DEVICE_ERROR, including one with a null obj.
         */
        void onDeviceErrorUnknownFormatListener();

        void onDeviceErrorUnFormatListener();
    }

    /**
     * Called from onFileMessage on the main thread; the loading calls concern only the single
     * download started by downloadFile.
     */
    public interface FileListener {
        /**
         * Sent only after the temporary file was renamed to the target.
         */
        void onFileLoadingComplete();

        /** Bytes loaded so far. */
        void onFileLoadingProgress(int len);

        /**
         * Also sent at once, on the caller's thread, when downloadFile finds no link or no entry
         * for the file, and when the final rename fails.
         */
        void onFileLoadingError();

        /**
         * Receives msg.obj as DxtWiFi sent it, with no check against the current list.
         */
        void onGetTsFilePlayTime(UdriverFileInfo fileInfo);

        /** info is the file's key for the local HTTP server: its path without the leading '/'. */
        void onFileVideoStreamCapability(boolean videoIsPlayed, Object info);
    }

    /**
     * onFileScan and onFileScanDone come in pairs after each scan, once fileList already holds the
     * new list.
     */
    public interface FileEventListener {
        void onDataUpdate();

        void onFileScan(Object rootDirectory);

        void onFileScanDone();
    }

    public interface FormatListener {
        void onFormatProgress(int current, int total);

        void onFormatWriteBusy();
    }

    /**
     * Sent from onDeleteMessage by status code; onDeleteFileError also comes at once from
     * deleteFile when it has no link or does not know the file.
     */
    public interface DeleteListener {
        void onDeleteFileBusy();

        void onDeleteFileDone(UdriverFileInfo udriverFileInfo);

        void onDeleteFileError();
    }

    /**
     * Each method matches one DIRECTORY_MSG code in onDirectoryMessage, which passes msg.obj
     * through unchanged except for thumbnails.
     */
    public interface DirectoryListener {
        void onDirectoryReady(Object obj);

        void onDirectoryDirAdded();

        void onDirectortRootReady(Object path);

        /** A map: "file" the UdriverFileInfo, "thumbnail" the bitmap. */
        void onDirectoryThumbnail(Object thumbnail);

        void onDirectoryWriteFileDone(Object writeResult);

        /**
         * Default no-op, for listeners that ignore uploads.
         */
        default void onDirectoryFileUpload() {
        }

        void onDirectoryAddFileResult(Object writeResult);
    }

    /**
     * Copy-on-write lists let a listener add or remove itself, or another listener, during a
     * dispatch loop without a ConcurrentModificationException, and from any thread.
     */
    private final List<LoginResultListener> loginListeners = new CopyOnWriteArrayList<>();
    private final List<FileListener> fileListeners = new CopyOnWriteArrayList<>();
    private final List<FileEventListener> fileEventListeners = new CopyOnWriteArrayList<>();
    private final List<DeleteListener> deleteListeners = new CopyOnWriteArrayList<>();
    private final List<DirectoryListener> directoryListeners = new CopyOnWriteArrayList<>();
    /**
     * Only the main thread writes it: scan swaps in a new list, and a successful delete removes
     * one item. A reference a caller holds goes stale after the next scan.
     */
    private ArrayList<UdriverFileInfo> fileList = new ArrayList<>();
    /**
     * Same UdriverFileInfo objects as in fileList. Lookups use their equals and hashCode, while
     * infoOf matches the values by identity.
     */
    private Map<UdriverFileInfo, FsDirectoryEntry> entries = new HashMap<>();
    private final Handler loginHandler, fileHandler, directoryHandler, deleteHandler;
    /**
     * Volatile because isConnected and the file actions read it from any thread, while only
     * synchronized methods write it.
     */
    private volatile boolean linked;
    /**
     * Makes sd.start run once per link; initialUdriver and closeDevice reset it.
     */
    private boolean started;
    /**
     * The entry of the current download; progress messages for any other entry are ignored.
     */
    private FsDirectoryEntry downloadEntry;
    /**
     * Null means no download is waiting for its result, so COMPLETE and PROGRESS messages are
     * ignored.
     */
    private File downloadTarget;
    /** Where DxtWiFi's downloader writes: "_" and the name, in the link's folder. */
    private File downloadTemp;
    /**
     * The file of the latest deleteFile call. A second call before the first answer overwrites it,
     * and it is never cleared.
     */
    private UdriverFileInfo deleting;

    /**
     * Because all four handlers use the main looper, every listener call runs on the main thread,
     * whichever thread DxtWiFi sends from.
     */
    private Udriver() {
        Looper main = Looper.getMainLooper();
        loginHandler = new Handler(main) {
            @Override
            public void handleMessage(Message msg) {
                onLoginMessage(msg);
            }
        };
        fileHandler = new Handler(main) {
            @Override
            public void handleMessage(Message msg) {
                onFileMessage(msg);
            }
        };
        directoryHandler = new Handler(main) {
            @Override
            public void handleMessage(Message msg) {
                onDirectoryMessage(msg);
            }
        };
        deleteHandler = new Handler(main) {
            @Override
            public void handleMessage(Message msg) {
                onDeleteMessage(msg);
            }
        };
    }

    // ---- the link

    /** Starts the card link when none runs. */
    public synchronized void initialUdriver(Context context) {
        // While a link is up, repeated calls do nothing, until closeDevice clears linked.
        if (linked)
            return;
        // LOCAL_PORT and CARD_PORT come from WiFiSDConfiguration.
        DxtWiFi.startSDCard(context, true, false, LOCAL_PORT, CARD_PORT);
        // linked must be true before addListener, which returns at once while it is false.
        linked = true;
        started = false;
        addListener();
    }

    /**
     * True from initialUdriver until closeDevice, whether or not the card was found or accepted
     * the login.
     */
    public boolean isConnected() {
        return linked;
    }

    /** Hands this driver's handlers to the card link (once each). */
    public void addListener() {
        DxtWiFi sd = DxtWiFi.sdCard;
        if (!linked || sd == null)
            return;
        // Each handler is removed before it is added, so a repeat call does not leave it
        // registered twice. The delete handler goes through a setter instead, which replaces any
        // earlier one.
        sd.removeLoginHandler(loginHandler);
        sd.addLoginHandler(loginHandler);
        sd.removeFileHandler(fileHandler);
        sd.addFileHandler(fileHandler);
        sd.removeDirectoryHandler(directoryHandler);
        sd.addDirectoryHandler(directoryHandler);
        sd.setdeleteHandler(deleteHandler);
    }

    /** Searches for the card, logs in with the pin code and mounts it; downloads go to folder. */
    public synchronized void start(String ssid, String pincode, String folder) {
        DxtWiFi sd = DxtWiFi.sdCard;
        if (!linked || sd == null)
            return;
        // The folder is updated on every call, even after the search started, so a later call
        // changes where the next download goes without a new search.
        sd.updateFolder(folder);
        if (!started) {
            started = true;
            // The third argument is passed as null.
            sd.start(ssid, pincode, null);
        }
    }

    /**
     * Ignored while no link is up, as are turnOffUsb and setOnDeviceFound.
     */
    public void setMyIp(String ip) {
        if (linked)
            DxtWiFi.sdCard.setMyIp(ip);
    }

    public void turnOffUsb() {
        if (linked)
            DxtWiFi.sdCard.turnOffUsb();
    }

    /** Sends the ready state again, for listeners added after the card was mounted. */
    public void setOnDeviceFound() {
        if (linked)
            DxtWiFi.sdCard.checkDEVICE_READY();
    }

    public synchronized void closeDevice(boolean isAutoConnect) {
        if (!linked)
            return;
        // Both flags are cleared before the link closes, so a later initialUdriver and start begin
        // a fresh search. fileList and entries keep the last scan.
        linked = false;
        started = false;
        DxtWiFi.sdCard.closeDevice(isAutoConnect);
    }

    // ---- files

    public ArrayList<UdriverFileInfo> getFileListWithinfo() {
        // Returns the live list, not a copy; it is newest first after a scan.
        return fileList;
    }

    /** Asks whether the file streams; the answer goes to onFileVideoStreamCapability. */
    public void playVideo(UdriverFileInfo info) {
        // The info must be a file of the current scan. Without a link or a matching entry nothing
        // happens, and no listener hears about it.
        FsDirectoryEntry e = entries.get(info);
        if (linked && e != null)
            DxtWiFi.sdCard.checkVideoStreamability(e);
    }

    /** Downloads the file into the link's folder, then moves it to toFile. */
    public void downloadFile(UdriverFileInfo info, File toFile) {
        FsDirectoryEntry e = entries.get(info);
        if (!linked || e == null) {
            for (FileListener l : fileListeners)
                l.onFileLoadingError();
            return;
        }
        // These three fields replace those of any earlier download, so only the latest one is
        // tracked.
        downloadEntry = e;
        downloadTarget = toFile;
        // DxtWiFi's downloader writes here; the COMPLETE message renames the file to toFile. For
        // example, a folder "Card" and the file "0001.ts" give <external storage>/Card/_0001.ts.
        downloadTemp = new File(Environment.getExternalStorageDirectory(), DxtWiFi.sdCard.getFolder() + "/_" + e.getName());
        DxtWiFi.sdCard.loadFile(e, fileHandler, 0);
    }

    public void downloadFileStop() {
        // Only asks DxtWiFi to stop. downloadTarget stays set until an error, fail or complete
        // message arrives for it.
        if (linked && downloadEntry != null)
            DxtWiFi.sdCard.cancelFileLoading(downloadEntry);
    }

    public void deleteFile(UdriverFileInfo info) {
        FsDirectoryEntry e = entries.get(info);
        if (!linked || e == null) {
            for (DeleteListener l : deleteListeners)
                l.onDeleteFileError();
            return;
        }
        // Kept because delete messages carry only a status in msg.what, so onDeleteMessage needs
        // this to know which item to remove.
        deleting = info;
        DxtWiFi.sdCard.deleteFile(e);
    }

    public void continueGetTsThumbnail() {
        if (linked)
            DxtWiFi.sdCard.continueGetTsThumbnail();
    }

    /**
     * Lowercases with Locale.US, so a locale-specific rule for 'I' cannot change the match. The
     * name must end in '.' plus a type: "clip.MP4" matches "mp4", but a name that is just "mp4"
     * does not.
     */
    private static boolean hasType(String fileName, String... types) {
        String n = fileName.toLowerCase(Locale.US);
        for (String t : types)
            if (n.endsWith("." + t))
                return true;
        return false;
    }

    public static boolean isSupportedImageType(String fileName) {
        return hasType(fileName, "jpg", "jpeg", "png", "bmp", "gif");
    }

    public static boolean isSupportedMusicType(String fileName) {
        return hasType(fileName, "mp3", "wav", "aac", "m4a", "flac", "ogg");
    }

    /**
     * "ts" is listed here too, but scan handles .ts files in their own branch before any type
     * check.
     */
    public static boolean isSupportedVideoType(String fileName) {
        return hasType(fileName, "mp4", "mov", "avi", "ts", "mkv", "3gp", "h264");
    }

    /** Lists the files of the card, newest first, then asks for TS play times and thumbnails. */
    private void scan(final FsDirectory root) {
        // collect runs on this worker thread; fileList and entries are assigned only inside the
        // posted Runnable, so they are only written on the main thread.
        new Thread("UdriverScan") {
            @Override
            public void run() {
                final ArrayList<UdriverFileInfo> list = new ArrayList<>();
                final Map<UdriverFileInfo, FsDirectoryEntry> map = new HashMap<>();
                // Starts from an empty path, so every file path begins with '/', such as
                // "/DCIM/0001.ts".
                collect(root, "", list, map);
                Collections.sort(list, new Comparator<UdriverFileInfo>() {
                    @Override
                    public int compare(UdriverFileInfo a, UdriverFileInfo b) {
                        // Compares b with a, so larger create dates come first: files dated 200
                        // and 100 are listed 200, 100.
                        return Long.compare(b.getFileCreateDate(), a.getFileCreateDate());
                    }
                });
                fileHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileList = list;
                        entries = map;
                        // Each listener gets onFileScan and then onFileScanDone before the next
                        // listener is called.
                        for (FileEventListener l : fileEventListeners) {
                            l.onFileScan(root);
                            l.onFileScanDone();
                        }
                        DxtWiFi sd = DxtWiFi.sdCard;
                        // Checked after the listeners are told, so they still get the list when
                        // the link closed during the scan; only the thumbnail requests are
                        // skipped.
                        if (!linked)
                            return;
                        // A .ts file asks for its play time and thumbnail, a picture asks for a
                        // thumbnail, and any other file asks for nothing.
                        for (UdriverFileInfo info : list) {
                            if (info.getFileName().toLowerCase(Locale.US).endsWith(".ts"))
                                sd.loadTsPlayTime_Thumbnail(map.get(info), info);
                            else if (isSupportedImageType(info.getFileName()))
                                sd.loadThumb(map.get(info));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Walks the tree depth first, building each path from the parent path, '/' and the name. A
     * file's length comes from its FsFile and its date from the last-modified time.
     */
    private static void collect(FsDirectory dir, String path, List<UdriverFileInfo> list, Map<UdriverFileInfo, FsDirectoryEntry> map) {
        for (FsDirectoryEntry e : dir) {
            // Skips every name starting with '.', which covers hidden files as well as the "." and
            // ".." names.
            if (e.getName().startsWith("."))
                continue;
            try {
                if (e.isDirectory()) {
                    collect(e.getDirectory(), path + "/" + e.getName(), list, map);
                } else {
                    UdriverFileInfo info = new UdriverFileInfo(e.getName(), path + "/" + e.getName(), e.getFile().getLength(), e.getLastModified());
                    list.add(info);
                    map.put(info, e);
                }
            } catch (IOException ex) {
                // An IOException on one entry only drops that entry; the walk goes on with its
                // siblings.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Linear search over all files, comparing the FsDirectoryEntry by identity. It returns null
     * for an entry that is not in the current scan, for example after a rescan or a delete.
     */
    private UdriverFileInfo infoOf(Object entry) {
        for (Map.Entry<UdriverFileInfo, FsDirectoryEntry> m : entries.entrySet())
            if (m.getValue() == entry)
                return m.getKey();
        return null;
    }

    // ---- DxtWiFi's messages

    private void onLoginMessage(Message msg) {
        for (LoginResultListener l : loginListeners) {
            // The switch sits inside the loop, so each listener gets the same call; unknown codes
            // are ignored.
            switch (msg.what) {
                case DxtWiFi.LOGIN_RESULT:
                    // arg1 is passed through as the login result.
                    l.onLoginResultListener(msg.arg1);
                    break;
                case DxtWiFi.DEVICE_FOUND:
                    l.onDeviceFoundListener();
                    break;
                case DxtWiFi.DEVICE_READY:
                    l.onDeviceReadyListener();
                    break;
                case DxtWiFi.DEVICE_ERROR:
                    // Calling equals on the constant copes with a null obj, which then falls to
                    // the unknown-format branch.
                    if ("duplicate file".equals(msg.obj))
                        l.onDeviceErrorDuplicateFileListener();
                    else
                        l.onDeviceErrorUnknownFormatListener();
                    break;
                case DxtWiFi.UNFORMATTED_ERROR:
                    l.onDeviceErrorUnFormatListener();
                    break;
            }
        }
    }

    private void onFileMessage(Message msg) {
        switch (msg.what) {
            case DxtWiFi.FILE_MSG_FILE_SCAN:
                scan((FsDirectory) msg.obj);
                break;
            case DxtWiFi.FILE_MSG_DATA_UPDATED:
                for (FileEventListener l : fileEventListeners)
                    l.onDataUpdate();
                break;
            case DxtWiFi.FILE_MSG_LOADING_PROGRESS:
                // Progress counts only when it belongs to the current entry, compared by identity,
                // and a target is still waiting.
                if (msg.obj == downloadEntry && downloadTarget != null)
                    for (FileListener l : fileListeners)
                        l.onFileLoadingProgress(msg.arg1);
                break;
            case DxtWiFi.FILE_MSG_LOADING_COMPLETE:
                // A COMPLETE that arrives while no download is waiting, such as one after an error
                // already reset the target, is dropped.
                if (downloadTarget == null)
                    break;
                // File.renameTo returns false instead of throwing, for example when the target's
                // folder is missing or lies on another file system; that case is reported as an
                // error. The target is cleared before listeners run, so later messages for this
                // download are ignored.
                boolean moved = downloadTemp.renameTo(downloadTarget);
                downloadTarget = null;
                for (FileListener l : fileListeners) {
                    if (moved)
                        l.onFileLoadingComplete();
                    else
                        l.onFileLoadingError();
                }
                break;
            case DxtWiFi.FILE_MSG_LOADING_ERROR:
            case DxtWiFi.FILE_MSG_LOADING_FAIL:
                // ERROR and FAIL are handled alike, and clearing the target makes a later COMPLETE
                // for the same download be ignored.
                downloadTarget = null;
                for (FileListener l : fileListeners)
                    l.onFileLoadingError();
                break;
            case DxtWiFi.FILE_MSG_TS_FILE_PLAY_TIME:
                for (FileListener l : fileListeners)
                    l.onGetTsFilePlayTime((UdriverFileInfo) msg.obj);
                break;
            case DxtWiFi.FILE_MSG_VIDEO_STREAMING_CAPABILITY:
                // The answer refers to an FsDirectoryEntry and is mapped back to its listed file;
                // when that file is no longer listed, nothing is sent.
                UdriverFileInfo info = infoOf(msg.obj);
                if (info == null)
                    break;
                // substring(1) drops the leading '/', so "/DCIM/0001.ts" is passed as
                // "DCIM/0001.ts".
                for (FileListener l : fileListeners)
                    l.onFileVideoStreamCapability(msg.arg1 == 1, info.getFilePath().substring(1));
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void onDirectoryMessage(Message msg) {
        Object obj = msg.obj;
        // The conversion runs once, before the listener loop, so every listener gets the same map.
        if (msg.what == DxtWiFi.DIRECTORY_MSG_THUMBNAIL) {
            HashMap<String, Object> data = (HashMap<String, Object>) obj;
            // A map holding "image" is rebuilt with the listed UdriverFileInfo under "file" and
            // the image under "thumbnail". Without "image", the original map is kept as it is.
            if (data.containsKey("image")) {
                HashMap<String, Object> tn = new HashMap<>();
                tn.put("file", infoOf(data.get("file")));
                tn.put("thumbnail", data.get("image"));
                obj = tn;
            }
            // A thumbnail whose file is not in the current scan is dropped for all listeners.
            if (((HashMap<String, Object>) obj).get("file") == null)
                return;
        }
        for (DirectoryListener l : directoryListeners) {
            // Any other code reaches no listener.
            switch (msg.what) {
                case DxtWiFi.DIRECTORY_MSG_READY:
                    l.onDirectoryReady(obj);
                    break;
                case DxtWiFi.DIRECTORY_MSG_THUMBNAIL:
                    l.onDirectoryThumbnail(obj);
                    break;
                case DxtWiFi.DIRECTORY_MSG_ROOT_READY:
                    l.onDirectortRootReady(obj);
                    break;
                case DxtWiFi.DIRECTORY_MSG_ADDFILE_RESULT:
                    l.onDirectoryAddFileResult(obj);
                    break;
                case DxtWiFi.DIRECTORY_MSG_WRITE_FILE_DONE:
                    l.onDirectoryWriteFileDone(obj);
                    break;
                case DxtWiFi.DIRECTORY_MSG_DIRECTORY_ADDED:
                    l.onDirectoryDirAdded();
                    break;
                case DxtWiFi.DIRECTORY_MSG_FILE_UPLOADED:
                    l.onDirectoryFileUpload();
                    break;
            }
        }
    }

    /** 0 card not ready, 1 deleted, 2 failed. */
    private void onDeleteMessage(Message msg) {
        UdriverFileInfo info = deleting;
        // Only a successful delete removes the file from fileList and entries; busy and failed
        // results leave both as they were.
        if (msg.what == 1) {
            fileList.remove(info);
            entries.remove(info);
        }
        for (DeleteListener l : deleteListeners) {
            // Any code other than 0 and 1 counts as an error.
            if (msg.what == 0)
                l.onDeleteFileBusy();
            else if (msg.what == 1)
                l.onDeleteFileDone(info);
            else
                l.onDeleteFileError();
        }
    }

    // ---- listeners

    public void addLoginResultListener(LoginResultListener l) {loginListeners.add(l);}

    /**
     * add does not check for duplicates, so a listener added twice gets every call twice; remove
     * drops one occurrence at a time. The same holds for every add and remove pair below.
     */
    public void removeLoginResultListener(LoginResultListener l) {loginListeners.remove(l);}

    public void addFileListener(FileListener l) {fileListeners.add(l);}

    public void removeFileListener(FileListener l) {fileListeners.remove(l);}

    public void addFileEventListener(FileEventListener l) {fileEventListeners.add(l);}

    public void removeFileEventListener(FileEventListener l) {fileEventListeners.remove(l);}

    public void addDeleteFileListener(DeleteListener l) {deleteListeners.add(l);}

    public void removeDeleteFileListener(DeleteListener l) {deleteListeners.remove(l);}

    public void addDirectoryListener(DirectoryListener l) {directoryListeners.add(l);}

    public void removeDirectoryListener(DirectoryListener l) {directoryListeners.remove(l);}
}
