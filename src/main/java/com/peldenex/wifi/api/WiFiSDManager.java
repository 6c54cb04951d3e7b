/*
 * Runs the link to a Wi-Fi SD card. Search packets go out over UDP until the card answers, then a
 * login follows, and then the card's FAT file system is mounted with fat32-lib on RemoteDisk.
 * RemoteDisk is a block device whose sectors move in numbered request packets that the card
 * answers with report packets. Receiver callbacks queue status frames and reports for the
 * dispatcher threads started here, and request waits on lockObject until pendingReport carries its
 * sequence number. Every 100 ms a housekeeping tick searches, polls, sends heartbeats and starts a
 * queued loader only while thumbnailBusy is clear. A static instance lets static helpers and other
 * threads reach the current manager.
 */
package com.peldenex.wifi.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;

import com.example.administrator.lc_dvr.common.constant.Constant;
import com.peldenex.wifi.debug.DXTdebug;

import de.waldheinz.fs.BlockDevice;
import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;
import de.waldheinz.fs.FsFile;
import de.waldheinz.fs.fat.FatFileSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.ConfigListener;
import unnamed.ConfigPacket;
import unnamed.ConnectListener;
import unnamed.ControlListener;
import unnamed.ControlPacket;
import unnamed.DeviceInfo;
import unnamed.DeviceListener;
import unnamed.FileLoadListener;
import unnamed.FormatLayout;
import unnamed.LoginPacket;
import unnamed.Packet;
import unnamed.PacketArrivalListener;
import unnamed.PacketHelper;
import unnamed.ReportListener;
import unnamed.ReportPacket;
import unnamed.StatusFrame;
import unnamed.StatusListener;
import unnamed.WiFiEventListener;
import unnamed.WiFiInfo;
import unnamed.WiFiSdDevice;

/**
 * The Wi-Fi SD card link. It finds the card over UDP, logs in, and mounts the card's FAT file
 * system with fat32-lib over a disk whose sectors travel in packets (read and write requests that
 * the card answers with reports). It runs the loader threads of this package one at a time, polls
 * the card and sends heartbeats, and hands every event to its listeners.
 */
public class WiFiSDManager implements ConnectListener, ReportListener, StatusListener, ConfigListener,
        ControlListener, PacketArrivalListener {
    /** Listener kinds registered on the receiver: packet, connect, status, report, config, control. */
    private static final int RECEIVER_FLAGS = 0x1 | 0x2 | 0x20 | 0x200 | 0x400 | 0x800;
    /**
     * Sector size in bytes, used in every offset-to-sector conversion and every request.
     */
    private static final int SECTOR = 512;
    /** Sectors asked for in one read request; the rest of a read wait in pendingData. */
    private static final int SECTORS_PER_PACKET = 16;
    /**
     * Milliseconds that one request try or one status query waits for its answer.
     */
    private static final int ANSWER_TIMEOUT = 1000;

    /**
     * Set by create and cleared by close of the same manager; isCardReady and notifyDataChanged
     * read it.
     */
    static WiFiSDManager instance;
    /**
     * onPacketArrived signals this condition and sets pollAnswered, but only while pollRunning is
     * set.
     */
    static final ReentrantLock pollLock = new ReentrantLock();
    static final Condition pollCondition = pollLock.newCondition();
    /** Requesters wait on it for the pending report. */
    static final Object lockObject = new Object();
    /**
     * Cleared before each request is sent; request takes any report found here and keeps it only
     * if the sequence number matches.
     */
    static volatile ReportPacket pendingReport;
    /** Sectors read ahead and not used yet, by sector number. */
    static final Map<Long, byte[]> pendingData = new ConcurrentHashMap<>();
    /**
     * With cancelFlag and errorFlag, this stops a running download: cancelFileLoading sets cancel
     * and abort, and a failed sector read sets error and abort.
     */
    static final AtomicBoolean abortFlag = new AtomicBoolean();
    static final AtomicBoolean cancelFlag = new AtomicBoolean();
    static final AtomicBoolean errorFlag = new AtomicBoolean();
    static final AtomicBoolean writeDateErrorFlag = new AtomicBoolean();
    /**
     * True while a download reads; it decides whether RemoteDisk.read swallows read errors and
     * whether progress is counted.
     */
    static final AtomicBoolean downloading = new AtomicBoolean();
    /** Set while a loader (thumbnail, TS or download) runs; loaders run one at a time. */
    static final AtomicBoolean thumbnailBusy = new AtomicBoolean();
    /**
     * The entry being downloaded; cancelFileLoading compares it by identity, and downloadProgress
     * reports against it.
     */
    static volatile FsDirectoryEntry currentFile;
    /**
     * Start offset of the current download; when it changes, downloadProgress restarts its byte
     * count from it.
     */
    static volatile long downloadOffset;
    /**
     * Message of the last read error that was swallowed during a download.
     */
    static String errorMessage = "";
    static boolean thumbnailsEnabled = true;
    /**
     * Sample size for TS first-frame bitmaps (2 halves each side); setTsThumbnailScale keeps it at
     * 1 or more.
     */
    static int tsThumbnailScale = 1;
    /**
     * Output colour format asked of the decoder; configureDecoder replaces it with a format the
     * codec lists.
     */
    private static int decoderColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
    /**
     * Set while addFile copies; stopWriting clears it, which ends the copy after the current
     * chunk.
     */
    private static final AtomicBoolean writing = new AtomicBoolean();
    /**
     * Each request try gets a fresh number, so a late report to an earlier try is not taken as the
     * answer.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * Copy-on-write, so listeners can be added while another thread iterates them during
     * callbacks.
     */
    final List<DeviceListener> deviceListeners = new CopyOnWriteArrayList<>();
    final List<FileLoadListener> fileLoadListeners = new CopyOnWriteArrayList<>();
    private final List<WiFiEventListener> eventListeners = new CopyOnWriteArrayList<>();
    /**
     * statusQueue and reportQueue are filled by receiver callbacks and guarded by their own
     * monitors, which notify a waiting consumer.
     */
    final ArrayList<StatusFrame> statusQueue = new ArrayList<>();
    final ArrayList<ReportPacket> reportQueue = new ArrayList<>();
    /**
     * Work queues that houseKeep checks on each tick, in this order: downloads, thumbnails, TS
     * files.
     */
    final List<FsDirectoryEntry> thumbnailQueue = new CopyOnWriteArrayList<>();
    final List<HashMap<String, Object>> fileDownloadQueue = new CopyOnWriteArrayList<>();
    final List<UdriverFileInfoWithFS> tsQueue = new CopyOnWriteArrayList<>();
    /**
     * houseKeep sets this before starting a poll thread, so no second one starts while it stays
     * set.
     */
    final AtomicBoolean pollRunning = new AtomicBoolean();
    final AtomicBoolean cancelTsFlag = new AtomicBoolean();
    /**
     * False while the file system is being mounted; no loaders start, and isRootDirectoryReady
     * reports false until it is set.
     */
    volatile boolean pollAnswered;
    volatile boolean dataReady;
    /**
     * Set by connect; while no device is known, houseKeep sends a search packet every ten ticks.
     */
    volatile boolean connected;
    volatile boolean wifiConnecting;
    int missedPollCount;
    /**
     * Created on the HouseKeepTimer looper; houseKeep starts no poll thread before it exists.
     */
    Handler pollHandler;
    UDPReceiver udpReceiver;
    DatagramSocket datagramSocket;
    volatile WiFiSdDevice device;
    /**
     * Grows by one name for each directory that readDirectory opens.
     */
    String currentPath = "";
    String folderName = "WSD";

    private final Context context;
    private final boolean readOnly;
    /**
     * UDP port of the card; every packet goes there, at the address resolveAddress gives.
     */
    private final int remotePort;
    private final HouseKeepTimer timer;
    /**
     * All file system access goes through this disk; request synchronizes on it, so only one
     * request is in flight at a time.
     */
    private final BlockDevice disk = new RemoteDisk();
    /**
     * Null until connect gets a non-empty address.
     */
    private volatile String host;
    private String username = "";
    private String password = "";
    private String myIp = "";
    private volatile boolean loggedIn;
    private volatile boolean cardReady;
    private volatile boolean pollingEnabled;
    private volatile boolean heartBeatEnabled = true;
    /**
     * Milliseconds between heartbeats; houseKeep turns this into ticks, at least one, so 1000
     * sends on every tenth tick and 50 on every tick.
     */
    private int heartBeatInterval = 1000;
    /**
     * Starts at -1 so the first status frame never counts as a change.
     */
    private int writeCount = -1;
    /**
     * Counts status frames; refreshDeviceState waits for this count to move.
     */
    private int statusFrames;
    private long lastWriteTime;
    /**
     * A directory whose read was cancelled; readDirectory drops its result once and then clears
     * this.
     */
    private volatile FsDirectoryEntry cancelledDirectory;
    /**
     * -1 makes downloadProgress take the next downloadOffset as a new start.
     */
    private long progressBase = -1;
    private long progressBytes;
    private long progressReported;

    /**
     * @param readOnly mount the card read-only
     * @param enablePoll poll the card and report its loss
     * @param enableGPS unused
     * @param port the local UDP port (0: any)
     * @param remotePort the card's UDP port
     */
    static WiFiSDManager create(Context context, boolean readOnly, boolean enablePoll, boolean enableGPS, int port, int remotePort) {
        // Any previous instance is replaced but not closed here.
        instance = new WiFiSDManager(context, readOnly, enablePoll, port, remotePort);
        return instance;
    }

    private WiFiSDManager(Context context, boolean readOnly, boolean enablePoll, int port, int remotePort) {
        this.context = context;
        this.readOnly = readOnly;
        this.remotePort = remotePort;
        pollingEnabled = enablePoll;
        try {
            // A bind failure becomes an unchecked exception, so create fails before any thread
            // starts.
            udpReceiver = new UDPReceiver(port, null);
        } catch (SocketException e) {
            throw new IllegalStateException(e);
        }
        datagramSocket = udpReceiver.getSocket();
        // Registers for every listener kind before the dispatcher and timer threads start.
        onWiFiConnected(RECEIVER_FLAGS, null);
        Thread status = new StatusDispatcher(this);
        status.setDaemon(true);
        status.start();
        Thread report = new ReportDispatcher(this);
        report.setDaemon(true);
        report.start();
        // The timer thread creates pollHandler on its looper and starts the ticker that calls
        // houseKeep.
        timer = new HouseKeepTimer(this);
        timer.start();
    }

    // ---- listeners, link and login

    void setDeviceListener(DeviceListener l) {deviceListeners.add(l);}

    void setFileLoadListener(FileLoadListener l) {fileLoadListeners.add(l);}

    void setEventListener(WiFiEventListener l) {eventListeners.add(l);}

    /** Registers this manager on a (new) receiver for the listener kinds in flags. */
    void onWiFiConnected(int flags, String hostName) {
        // Each bit of flags adds one listener kind; RECEIVER_FLAGS sets all six.
        if ((flags & 0x1) != 0) udpReceiver.addPacketListener(this);
        if ((flags & 0x2) != 0) udpReceiver.addConnectListener(this);
        if ((flags & 0x20) != 0) udpReceiver.addStatusListener(this);
        if ((flags & 0x200) != 0) udpReceiver.addReportListener(this);
        if ((flags & 0x400) != 0) udpReceiver.addConfigListener(this);
        if ((flags & 0x800) != 0) udpReceiver.addControlListener(this);
        udpReceiver.setHostName(hostName);
    }

    /** The card's address: the one connect was given, else the card's default one. */
    InetAddress resolveAddress() throws IOException {
        // The address is resolved on each call, so a changed host takes effect with the next
        // packet.
        return InetAddress.getByName(host != null ? host : Constant.deviceAddress("192.168.1.1"));
    }

    /**
     * Starts searching for the card; once found it is logged in with the account (the pin code
     * when none is set) and mounted.
     */
    void connect(String ssid, String pincode, String address) throws IOException {
        if (address != null && address.length() > 0)
            host = address;
        // The pin code becomes the password only when no account password is set.
        if (password.length() == 0 && pincode != null)
            password = pincode;
        // Resolving here makes a bad address fail connect with an IOException before any search
        // goes out.
        resolveAddress();
        connected = true;
        // The first search goes out now; houseKeep repeats it once a second until a device
        // answers.
        sendPacket(new Packet(PacketHelper.SEARCH));
    }

    void setUserAccount(String uid, String pwd) {
        username = uid;
        password = pwd;
    }

    void authenticate(String user, String pwd) {
        // Login runs on its own thread, and the card's answer comes back to onReport as a LOGIN
        // report.
        new LoginSender(this, user, pwd).start();
    }

    void sendPacket(Packet packet) {
        try {
            byte[] b = packet.toBytes();
            // Send errors are only logged; callers notice a lost card through missing answers.
            datagramSocket.send(new DatagramPacket(b, b.length, resolveAddress(), remotePort));
        } catch (IOException e) {
            DXTdebug.debug_exception("send failed: " + e);
        }
    }

    void sendPollRequest() {
        sendPacket(new Packet(PacketHelper.POLL));
    }

    @Override
    public void onConnect(DeviceInfo info) {
        // Only the first answer makes a device; later answers are ignored until close clears it.
        if (device != null)
            return;
        String address = host;
        try {
            // Falls back to the host string when resolution fails.
            address = resolveAddress().getHostAddress();
        } catch (IOException e) {
            e.printStackTrace();
        }
        device = new WiFiSdDevice(info, address, disk);
        udpReceiver.setHostName(info.getHostName());
        for (DeviceListener listener : deviceListeners)
            listener.onDeviceFound(device);
        // Login follows at once with the stored account.
        authenticate(username, password);
    }

    @Override
    public void onPacketArrived() {
        // Packets count as poll answers only while a poll runs.
        if (!pollRunning.get())
            return;
        pollLock.lock();
        try {
            pollAnswered = true;
            pollCondition.signal();
        } finally {
            pollLock.unlock();
        }
    }

    @Override
    public void onReport(ReportPacket report) {
        // Login reports are handled here; every other report is queued for the report dispatcher.
        if (report.getType() == PacketHelper.LOGIN) {
            onLoginReport(report.getStatus());
            return;
        }
        synchronized (reportQueue) {
            reportQueue.add(report);
            reportQueue.notify();
        }
    }

    private void onLoginReport(int result) {
        for (DeviceListener listener : deviceListeners)
            listener.onAuthenticateResult(result);
        // A failed login or a repeated success does nothing more, so only the first success mounts
        // the card.
        if (result != 0 || loggedIn)
            return;
        loggedIn = true;
        cardReady = true;
        // loggedIn is never cleared here, so this thread and the mount start once per manager.
        Thread t = new ReadTimeoutThread(timer);
        t.setDaemon(true);
        t.start();
        // Mounting reads sectors through requests that wait for answers, so it runs on its own
        // thread instead of the receiver's.
        new Thread("mount") {
            @Override
            public void run() {
                refreshDeviceInfo();
            }
        }.start();
    }

    /**
     * Mounts the card's file system (again), reports it and scans the root; reports an
     * unformatted card (no boot signature) or one that is not FAT.
     */
    void refreshDeviceInfo() {
        WiFiSdDevice dev = device;
        if (dev == null)
            return;
        // No loader starts while the card is remounted, and read-ahead sectors from before are
        // dropped.
        dataReady = false;
        pendingData.clear();
        try {
            ByteBuffer boot = ByteBuffer.allocate(SECTOR);
            disk.read(0, boot);
            // Byte 511 is compared with (byte) 0xAA because ByteBuffer.get returns a signed byte;
            // 0x55 is positive and needs no cast.
            if (boot.get(510) != 0x55 || boot.get(511) != (byte) 0xAA) {
                for (DeviceListener listener : deviceListeners)
                    listener.onDeviceError(102, "unformatted");
                return;
            }
            dev.fatParams = FormatLayout.read(boot);
            // fat32-lib reads the file system through RemoteDisk, read-only when create asked for
            // it.
            dev.fileSystem = FatFileSystem.read(disk, readOnly);
        } catch (IOException e) {
            e.printStackTrace();
            for (DeviceListener listener : deviceListeners)
                listener.onDeviceError(101, "unknown format");
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            for (DeviceListener listener : deviceListeners)
                listener.onDeviceError(101, "unknown format");
            return;
        }
        for (DeviceListener listener : deviceListeners)
            listener.onFileSystemConstructed();
        try {
            FsDirectory root = dev.fileSystem.getRoot();
            for (FileLoadListener listener : fileLoadListeners)
                listener.onRootDirectoryReady(root);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set only after a successful mount, so houseKeep starts loaders only on a mounted file
        // system.
        dataReady = true;
        // The root is scanned on its own thread.
        new DirectoryScanner(this).start();
    }

    /** Asks the card for its status and waits up to a second for it. */
    void refreshDeviceState() {
        // Waits on this manager's monitor; handleStatusFrame notifies under the same monitor.
        synchronized (this) {
            // Any new frame, even one not caused by this request, ends the wait.
            int seen = statusFrames;
            sendPacket(new Packet(PacketHelper.STATUS));
            long end = System.currentTimeMillis() + ANSWER_TIMEOUT;
            while (statusFrames == seen && System.currentTimeMillis() < end) {
                try {
                    // The wait is at least 1 ms, because wait(0) would wait without end.
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    return;
                }
            }
            // No frame within ANSWER_TIMEOUT marks the card not ready, which isCardReady and
            // checkPreWriteStatus then see.
            if (statusFrames == seen)
                cardReady = false;
        }
    }

    @Override
    public void onStatus(StatusFrame frame) {
        synchronized (statusQueue) {
            statusQueue.add(frame);
            statusQueue.notify();
        }
    }

    void handleStatusFrame(StatusFrame frame) {
        boolean changed;
        synchronized (this) {
            cardReady = frame.isReady();
            // A change in the card's write count means its data changed: counts 5 then 6 notify
            // the listeners, 5 then 5 do not.
            changed = writeCount >= 0 && frame.getWriteCount() != writeCount;
            writeCount = frame.getWriteCount();
            statusFrames++;
            notifyAll();
        }
        // Listeners are called outside the monitor.
        if (changed)
            notifyDataChanged();
    }

    @Override
    public void onConfig(ConfigPacket packet) {
        // A config answer ends a pending Wi-Fi connect.
        wifiConnecting = false;
        for (WiFiEventListener listener : eventListeners)
            listener.onWiFiInfoReceived(packet.getWiFiInfo());
    }

    @Override
    public void onControl(ControlPacket packet) {
        if (device != null)
            device.setAutoConnect(packet.isApMode());
        for (WiFiEventListener listener : eventListeners)
            listener.onWiFiOPModeChanged();
    }

    /** Every tick of the housekeeping thread. */
    void houseKeep(int tick) {
        // Until a device is known, the only work is a search on every tenth tick, about once a
        // second, while connected.
        if (device == null) {
            if (connected && tick % 10 == 0)
                sendPacket(new Packet(PacketHelper.SEARCH));
            return;
        }
        // Nothing below runs before login.
        if (!loggedIn)
            return;
        // compareAndSet starts at most one poll thread while pollRunning stays set.
        if (pollingEnabled && pollHandler != null && pollRunning.compareAndSet(false, true))
            new PollThread(this, "PollThread").start();
        // Heartbeat: a STATUS request every heartBeatInterval / 100 ticks.
        if (heartBeatEnabled && tick % Math.max(1, heartBeatInterval / HouseKeepTimer.TICK) == 0)
            sendPacket(new Packet(PacketHelper.STATUS));
        if (!dataReady || thumbnailBusy.get())
            return;
        // Downloads come first, then thumbnails, then TS play times unless stopGetTsThumbnail
        // paused them.
        Thread loader = !fileDownloadQueue.isEmpty() ? new FileDownloader(this)
                : !thumbnailQueue.isEmpty() ? new ThumbnailLoader(this)
                : !tsQueue.isEmpty() && !cancelTsFlag.get() ? new TsFileLoader(this) : null;
        // The loader may be built and then dropped if the flag was taken in between.
        if (loader != null && thumbnailBusy.compareAndSet(false, true)) {
            if (loader instanceof FileDownloader) {
                // a new download counts from its own start offset
                progressBase = -1;
                progressReported = 0;
            }
            loader.start();
        }
    }

    void close(boolean isAutoConnect) {
        connected = false;
        // Stopping the receiver and quitting the timer's looper ends the ticker loop, which runs
        // only while the timer thread is alive.
        udpReceiver.stop();
        timer.quit();
        device = null;
        // The static reference is cleared only if it still points here, so closing an old manager
        // leaves a newer one in place.
        if (instance == this)
            instance = null;
    }

    static boolean isCardReady() {
        WiFiSDManager m = instance;
        // True only with a device, a login and a ready status.
        return m != null && m.device != null && m.loggedIn && m.cardReady;
    }

    /** Drops data read ahead and tells the listeners that the card's data changed. */
    static void notifyDataChanged() {
        // Sectors read ahead may be stale after the card writes, so they are dropped before
        // listeners read again.
        pendingData.clear();
        WiFiSDManager m = instance;
        if (m != null)
            for (WiFiEventListener listener : m.eventListeners)
                listener.onSDDataUpdated();
    }

    // ---- settings

    void setFolder(String folder) {folderName = folder;}

    String getFolder() {return folderName;}

    void setMyIp(String ip) {myIp = ip;}

    String getMyIp() {return myIp;}

    void setPollingEnabled(boolean enable) {pollingEnabled = enable;}

    void setHeartBeatInterval(int interval) {heartBeatInterval = interval;}

    void startHeartBeatPacket() {heartBeatEnabled = true;}

    void stopHeartBeatPacket() {heartBeatEnabled = false;}

    void setTsThumbnailScale(int scale) {
        // A scale of 0 or less turns thumbnails off and stores a scale of 1.
        tsThumbnailScale = Math.max(1, scale);
        thumbnailsEnabled = scale > 0;
    }

    void stopGetTsThumbnail() {cancelTsFlag.set(true);}

    void continueGetTsThumbnail() {cancelTsFlag.set(false);}

    void requestWifiInfo() {
        sendPacket(new ConfigPacket());
    }

    void updateWiFiInfo(WiFiInfo info) {
        new WifiInfoSender(this, info).start();
    }

    void switchOpMode(boolean enable, int mode) {
        new ConnectApSender(this, enable, mode).start();
    }

    void turnOnUsb() {
        sendUsb(true);
    }

    void turnOffUsb() {
        sendUsb(false);
    }

    private void sendUsb(boolean on) {
        Packet p = new Packet(PacketHelper.USB);
        try {
            p.body().writeBoolean(on);
        } catch (IOException e) {
            // a byte array stream does not fail
        }
        sendPacket(p);
    }

    /** Sets the time from which the card counts its writes, also on the card. */
    void setWriteFileStartTime(long time) {
        lastWriteTime = time;
        new OffsetSender(this, (int) (time / 1000)).start();
    }

    long getLastWriteTime() {
        // The later of the time set here and the receiver's last time.
        return Math.max(lastWriteTime, udpReceiver.getLastTime());
    }

    void setLastWriteTime(long time) {lastWriteTime = time;}

    void checkPreWriteStatus() throws IOException {
        // Queries status first, so a card that has stopped answering fails here.
        refreshDeviceState();
        if (!isCardReady())
            throw new IOException("card not ready");
    }

    boolean isRootDirectoryReady() {return dataReady;}

    boolean isLogoSupported() {
        return device != null && device.isLogoSupported();
    }

    void clearBuffer() {pendingData.clear();}

    static boolean isWriting() {return writing.get();}

    static void stopWriting() {writing.set(false);}

    /** Rebuilds the receiver on the Wi-Fi network when it becomes available. */
    void enableWifiWithCellular() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        cm.requestNetwork(request, new WifiNetworkCallback(this, cm));
    }

    // ---- directories and files

    FsDirectory getRootDirectory() throws IOException {
        return device == null || device.fileSystem == null ? null : device.fileSystem.getRoot();
    }

    /** Reads every entry of a directory from the card. */
    FsDirectory listDirectory(FsDirectory dir) {
        // Iterating makes the library load every entry; the entries themselves are thrown away.
        for (Iterator<FsDirectoryEntry> i = dir.iterator(); i.hasNext(); )
            i.next();
        return dir;
    }

    /** The first file of a directory, or null. */
    FsDirectoryEntry findFirstEntry(FsDirectory dir) {
        // Subdirectories are skipped, so an empty folder or one holding only directories gives
        // null.
        for (FsDirectoryEntry e : dir)
            if (e.isFile())
                return e;
        return null;
    }

    void readDirectory(final FsDirectoryEntry entry) {
        new Thread("readDirectory") {
            @Override
            public void run() {
                try {
                    listDirectory(entry.getDirectory());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // A cancelled read still loads the directory but tells no listener and leaves
                // currentPath as it was.
                if (cancelledDirectory == entry) {
                    cancelledDirectory = null;
                    return;
                }
                // Appends the name, so opening a and then b gives /a/b.
                currentPath = currentPath + "/" + entry.getName();
                for (FileLoadListener listener : fileLoadListeners)
                    listener.onDirectoryReady(entry);
            }
        }.start();
    }

    void cancelDirectoryReading(FsDirectoryEntry entry) {cancelledDirectory = entry;}

    /** True when both directories hold the same names with the same lengths. */
    boolean compareDirectory(FsDirectory oldDirectory, FsDirectory newDirectory) {
        // Compares maps of name to length, with directories as -1 and unreadable entries as -2, so
        // entry order does not matter.
        return describe(oldDirectory).equals(describe(newDirectory));
    }

    private static Map<String, Long> describe(FsDirectory dir) {
        Map<String, Long> m = new HashMap<>();
        for (FsDirectoryEntry e : dir) {
            try {
                m.put(e.getName(), e.isFile() ? e.getFile().getLength() : -1L);
            } catch (IOException ex) {
                m.put(e.getName(), -2L);
            }
        }
        return m;
    }

    FsDirectoryEntry addDirectory(FsDirectory dir, String dirName) throws IOException {
        // A duplicate reports error 101 to the device listeners and returns null instead of
        // throwing.
        if (isDuplicate(dir, dirName))
            return null;
        FsDirectoryEntry e = dir.addDirectory(dirName);
        // Flushed so the new entry reaches the card before returning.
        device.fileSystem.flush();
        return e;
    }

    /** Copies a phone file onto the card; stopWriting ends the copy early. */
    FsDirectoryEntry addFile(FsDirectory dir, String fileName, File uploadFile) throws IOException {
        if (isDuplicate(dir, fileName))
            return null;
        FsDirectoryEntry e = dir.addFile(fileName);
        FsFile f = e.getFile();
        // Set before the loop so stopWriting can end it; a stopped copy leaves the file short and
        // still returns its entry.
        writing.set(true);
        try (FileInputStream in = new FileInputStream(uploadFile)) {
            byte[] buf = new byte[64 * 1024];
            long offset = 0;
            int n;
            // 64 KB chunks at increasing offsets: a 150 KB file takes writes of 64, 64 and 22 KB.
            while (writing.get() && (n = in.read(buf)) > 0) {
                f.write(offset, ByteBuffer.wrap(buf, 0, n));
                offset += n;
            }
        } finally {
            // The flag is cleared and the file system flushed even when reading or writing fails.
            writing.set(false);
            device.fileSystem.flush();
        }
        return e;
    }

    private boolean isDuplicate(FsDirectory dir, String name) throws IOException {
        if (dir.getEntry(name) == null)
            return false;
        for (DeviceListener listener : deviceListeners)
            listener.onDeviceError(101, "duplicate file");
        return true;
    }

    void writeData(FsFile file, long offset, ByteBuffer data) {
        new FileWriteThread(this, file, offset, data).start();
    }

    void deleteFile(FsDirectoryEntry entry) {
        new DeleteThread(this, entry).start();
    }

    void formatCard() {
        new FormatThread(this).start();
    }

    static void writeSectors(int lba, ByteBuffer data, BlockDevice disk) throws IOException {
        // The cast before multiplying avoids int overflow: lba 8,388,608 gives offset
        // 4,294,967,296.
        disk.write((long) lba * SECTOR, data);
    }

    long getFreeSize() {
        try {
            WiFiSdDevice dev = device;
            ByteBuffer info = ByteBuffer.allocate(SECTOR).order(ByteOrder.LITTLE_ENDIAN);
            // Reads the FAT32 FSInfo sector named in the boot parameters.
            disk.read((long) dev.fatParams.infoSector * SECTOR, info);
            // The free cluster count sits at offset 488, little-endian and unsigned; 0xFFFFFFFF
            // means unknown and gives -1.
            long free = info.getInt(488) & 0xffffffffL;
            // Example: 1000 free clusters of 64 sectors give 1000 * 64 * 512 = 32,768,000 bytes.
            return free == 0xffffffffL ? -1 : free * dev.fatParams.sectorsPerCluster * SECTOR;
        } catch (Exception e) {
            // Any failure, including a missing device, gives 0.
            return 0;
        }
    }

    FileSizeInfo calculateFileSize(String fileName, long fileSize) {
        // Uses 64 sectors per cluster (32 KB) when no card is mounted.
        long cluster = (device != null && device.fatParams != null ? device.fatParams.sectorsPerCluster : 64) * SECTOR;
        // One short entry plus one long-name entry per 13 characters, 32 bytes each: a
        // 20-character name takes 1 + 2 = 3 entries.
        long entries = 1 + (fileName.length() + 12) / 13;
        // Rounded up to whole clusters: 40,000 bytes with 32 KB clusters use 65,536 bytes, plus
        // the entries.
        return new FileSizeInfo(fileSize, (fileSize + cluster - 1) / cluster * cluster + entries * 32);
    }

    // ---- loading

    void loadThumb(FsDirectoryEntry entry) {thumbnailQueue.add(entry);}

    void loadTsPlayTime(FsDirectoryEntry entry, UdriverFileInfo info) {
        tsQueue.add(new UdriverFileInfoWithFS(this, info, entry));
    }

    /** Downloads a file into folderName from startPos on (FileDownloader). */
    void loadFile(FsDirectoryEntry entry, long startPos) {
        // Queued as a map with keys file and startPosition; houseKeep starts a FileDownloader for
        // it.
        HashMap<String, Object> map = new HashMap<>();
        map.put("file", entry);
        map.put("startPosition", startPos);
        fileDownloadQueue.add(map);
    }

    /** Stops the download of the entry, or takes it out of the queue. */
    void cancelFileLoading(FsDirectoryEntry entry) {
        // A running download of this same entry is stopped through the flags; otherwise matching
        // queue items are dropped and reported as error 1002.
        if (downloading.get() && currentFile == entry) {
            cancelFlag.set(true);
            abortFlag.set(true);
            return;
        }
        for (HashMap<String, Object> map : fileDownloadQueue) {
            if (map.get("file") == entry) {
                // Removing while iterating works because the copy-on-write queue is walked as a
                // snapshot.
                fileDownloadQueue.remove(map);
                for (FileLoadListener listener : fileLoadListeners)
                    listener.onFileLoadingError(entry, 1002, "Cancel");
            }
        }
    }

    /** Reads bytes fileStart..fileEnd (the end of the file when 0) and decodes them as an image. */
    void loadImage(final FsDirectoryEntry entry, final int fileStart, final int fileEnd) {
        new Thread("loadImage") {
            @Override
            public void run() {
                try {
                    FsFile f = entry.getFile();
                    // A fileEnd of 0 or less means the end of the file; a larger fileEnd is cut at
                    // the file length.
                    long end = fileEnd > 0 ? Math.min(fileEnd, f.getLength()) : f.getLength();
                    ByteBuffer data = ByteBuffer.allocate((int) (end - fileStart));
                    f.read(fileStart, data);
                    // A null bitmap from undecodable data is still passed on together with the raw
                    // bytes.
                    Bitmap bmp = BitmapFactory.decodeByteArray(data.array(), 0, data.capacity());
                    // Rewound so listeners read the bytes from the start.
                    data.rewind();
                    for (FileLoadListener listener : fileLoadListeners)
                        listener.onFileLoaded(entry, bmp, data);
                } catch (IOException e) {
                    for (FileLoadListener listener : fileLoadListeners)
                        listener.onFileLoadingError(entry, 1001, e.toString());
                }
            }
        }.start();
    }

    /** Scans the root again for files the card has received. */
    void loadNewReceiveFile() {
        new DirectoryScanner(this).start();
    }

    /** Reports the first file of the root. */
    void loadNewShotImage(int groupId, int startNumber) {
        new RootFileLoader(this).start();
    }

    /** Writes length bytes of the file from start on to the stream. */
    void writeTo(OutputStream stream, FsDirectoryEntry entry, long start, long length) throws IOException {
        FsFile f = entry.getFile();
        // Stops at the end of the file, so a length past it writes fewer bytes.
        long end = Math.min(f.getLength(), start + length);
        byte[] buf = new byte[64 * 1024];
        for (long pos = start; pos < end; ) {
            int n = (int) Math.min(buf.length, end - pos);
            f.read(pos, ByteBuffer.wrap(buf, 0, n));
            stream.write(buf, 0, n);
            pos += n;
        }
    }

    /** Writes the first size bytes of the root file of that name to the stream. */
    void writeTo(OutputStream stream, String filename, long size) throws IOException {
        FsDirectory root = getRootDirectory();
        FsDirectoryEntry e = root == null ? null : root.getEntry(filename);
        // Only plain files in the root qualify; a missing root or name throws.
        if (e == null || !e.isFile())
            throw new IOException("no file " + filename);
        writeTo(stream, e, 0, size);
    }

    /** TS streams as it is read; an MP4/MOV file when its moov box comes before mdat. */
    void checkVideoStreamability(final FsDirectoryEntry entry) {
        new Thread("streamability") {
            @Override
            public void run() {
                boolean streamable = false;
                try {
                    String name = entry.getName().toLowerCase(Locale.US);
                    FsFile f = entry.getFile();
                    if (name.endsWith(".ts")) {
                        streamable = true;
                    } else {
                        ByteBuffer b = ByteBuffer.allocate((int) Math.min(f.getLength(), 64 * 1024));
                        f.read(0, b);
                        // Walks top-level MP4 boxes by their 32-bit size: an ftyp box of 24 bytes
                        // at 0 moves pos to 24.
                        for (int pos = 0; pos + 8 <= b.capacity(); ) {
                            long size = b.getInt(pos) & 0xffffffffL;
                            String type = new String(b.array(), pos + 4, 4, "ISO-8859-1");
                            // Whichever of moov or mdat comes first decides.
                            if (type.equals("moov") || type.equals("mdat")) {
                                streamable = type.equals("moov");
                                break;
                            }
                            // Sizes 0 and 1 (box to end of file, or a 64-bit size) end the walk
                            // with the file counted as not streamable.
                            if (size < 8)
                                break;
                            // A box reaching past the 64 KB read ends the loop, so a moov beyond
                            // it counts as not streamable.
                            pos += size;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                for (FileLoadListener listener : fileLoadListeners)
                    listener.onStreamingModeCallback(entry, streamable);
            }
        }.start();
    }

    // ---- thumbnails and TS

    /**
     * Looks for a thumbnail in the start of the file read so far: the JPEG in an EXIF segment, or
     * the whole image once it is all read. Other files are done at once, without an image.
     */
    ThumbnailInfo readThumbnailInfo(FsDirectoryEntry entry, ByteArrayOutputStream out, int width, int height) throws IOException {
        ThumbnailInfo info = new ThumbnailInfo();
        byte[] d = out.toByteArray();
        long length = entry.getFile().getLength();
        // A JPEG begins with FF D8.
        boolean jpeg = d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8;
        // FF E1 as the first marker is an APP1 (EXIF) segment; its two-byte big-endian length
        // counts from byte 4.
        if (jpeg && (d[3] & 0xff) == 0xE1 && d.length > 6) {
            int end = Math.min(d.length, 4 + (((d[4] & 0xff) << 8) | (d[5] & 0xff)));
            // The first FF D8 inside the segment starts the embedded JPEG, which is decoded up to
            // the segment end.
            for (int i = 6; i + 1 < end; i++) {
                if ((d[i] & 0xff) == 0xFF && (d[i + 1] & 0xff) == 0xD8) {
                    info.bmp = decode(d, i, end - i, width, height);
                    break;
                }
            }
        }
        // Otherwise the whole file is decoded once all of it has been read.
        if (info.bmp == null && d.length >= length)
            info.bmp = decode(d, 0, d.length, width, height);
        String type = URLConnection.guessContentTypeFromName(entry.getName());
        // The search is done when an image is found, the whole file has been read, or the name
        // does not look like an image.
        info.findDone = info.bmp != null || d.length >= length || type == null || !type.startsWith("image/");
        return info;
    }

    private static Bitmap decode(byte[] d, int offset, int length, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the size; a width that is not positive means no image.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(d, offset, length, o);
        if (o.outWidth <= 0)
            return null;
        o.inJustDecodeBounds = false;
        // The smaller ratio, at least 1: 4000x3000 for 200x120 gives min(20, 25) = 20, which the
        // decoder may round down to a power of two.
        o.inSampleSize = Math.max(1, Math.min(o.outWidth / width, o.outHeight / height));
        return BitmapFactory.decodeByteArray(d, offset, length, o);
    }

    /** Offset of a TS packet's payload, or -1 when it has none. */
    private static int payloadStart(byte[] d, int p, TsHeader h) {
        // The payload follows the 4-byte header; control 3 adds the adaptation field's length byte
        // plus the field itself.
        int start = p + 4;
        // Control 2 means adaptation field only and 0 is reserved, so neither has a payload.
        if (h.adaptationFieldControl == 2 || h.adaptationFieldControl == 0)
            return -1;
        if (h.adaptationFieldControl == 3)
            start += 1 + (d[p + 4] & 0xff);
        // An adaptation field that fills the packet leaves no payload.
        return start < p + 188 ? start : -1;
    }

    /**
     * Parses the TS packets read since info.prevOffset: the PAT, the PMT, and the first video PES
     * (its PTS and its data up to the next video PES).
     */
    static void parseTsData(FsDirectoryEntry entry, ByteArrayOutputStream out, TsFileInfo info) {
        byte[] d = out.toByteArray();
        // Starts at info.prevOffset and stops once the first complete video PES is found.
        for (int p = info.prevOffset; p + 188 <= d.length && !info.findFirstVideoPacket; p += 188) {
            // Every 188-byte packet must start with sync byte 0x47; any other byte marks the data
            // as not TS.
            if (d[p] != 0x47) {
                info.notTsFile = true;
                return;
            }
            TsHeader h = new TsHeader(Arrays.copyOfRange(d, p, p + 4));
            int start = payloadStart(d, p, h);
            if (start < 0)
                continue;
            byte[] payload = Arrays.copyOfRange(d, start, p + 188);
            if (h.pid == 0 && h.payloadUnitStartIndicator && !info.findPat) {
                // The first payload byte is the pointer field, and the table starts after it.
                info.setPmtId(new TsPAT(Arrays.copyOfRange(payload, 1 + (payload[0] & 0xff), payload.length)).programMapPid);
                info.setFindPat(true);
            } else if (h.pid == info.pmtId && h.payloadUnitStartIndicator && !info.findPmt) {
                info.setVideoId(new TsPMT(Arrays.copyOfRange(payload, 1 + (payload[0] & 0xff), payload.length)).videoPid);
                info.setFindPmt(true);
            } else if (h.pid == info.videoId) {
                // A second unit start on the video PID ends the first PES, so the data collected
                // so far is the first frame.
                if (h.payloadUnitStartIndicator && info.getVideoRawData) {
                    info.findFirstVideoPacket = true;
                } else if (h.payloadUnitStartIndicator) {
                    TsPES pes = new TsPES(payload);
                    if (!pes.isPesStart)
                        continue;
                    info.firstPTS = pes.pts;
                    info.firstVideoPacketOffset = p;
                    // The PES header is 9 fixed bytes plus the header data length; what follows is
                    // elementary stream data.
                    int header = 9 + pes.pesHeaderDataLength;
                    info.out.write(payload, header, payload.length - header);
                    info.getVideoRawData = true;
                } else if (info.getVideoRawData) {
                    info.out.write(payload, 0, payload.length);
                }
            }
        }
        // firstVideo stays null until a second video unit start has been seen.
        if (info.findFirstVideoPacket) {
            info.firstVideo = info.out.toByteArray();
            info.firstVideoSize = info.firstVideo.length;
        }
    }

    /** Takes the last video PTS of a chunk of whole TS packets. */
    static void parseTsPayload(ByteArrayOutputStream out, TsFileInfo info) {
        byte[] d = out.toByteArray();
        for (int p = 0; p + 188 <= d.length; p += 188) {
            // Packets without the sync byte are skipped, unlike in parseTsData.
            if (d[p] != 0x47)
                continue;
            TsHeader h = new TsHeader(Arrays.copyOfRange(d, p, p + 4));
            int start = payloadStart(d, p, h);
            if (h.pid != info.videoId || !h.payloadUnitStartIndicator || start < 0)
                continue;
            TsPES pes = new TsPES(Arrays.copyOfRange(d, start, p + 188));
            // ptsDtsFlag 2 or 3 means a PTS is present; later packets overwrite it, so the chunk's
            // last PTS wins.
            if (pes.isPesStart && pes.ptsDtsFlag >= 2) {
                info.lastPTS = pes.pts;
                info.setFindDone(true);
            }
        }
    }

    static LocalTsParser parseLocalTs(File f) {
        return new LocalTsParser(f);
    }

    /** Picks the decoder's output colour format: the one asked for when the codec offers it. */
    static boolean configureDecoder(int colorFormat, MediaCodecInfo.CodecCapabilities cap) {
        // Takes the requested format if it is listed, else the codec's first; returns whether the
        // request was met.
        for (int f : cap.colorFormats) {
            if (f == colorFormat) {
                decoderColorFormat = f;
                return true;
            }
        }
        if (cap.colorFormats.length > 0)
            decoderColorFormat = cap.colorFormats[0];
        return false;
    }

    /** Decodes the first video frame of a TS file into a bitmap scaled down by tsThumbnailScale. */
    static Bitmap decodeFirstFrame(MediaCodec decoder, TsFileInfo info, MediaFormat format, FsDirectoryEntry entry) throws IOException {
        // Uses the first PES if it is complete, else whatever has been collected.
        byte[] frame = info.firstVideo != null ? info.firstVideo : info.out.toByteArray();
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, decoderColorFormat);
        decoder.configure(format, null, null, 0);
        decoder.start();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean queued = false;
        // At most 100 rounds with 10 ms timeouts before giving up with null.
        for (int i = 0; i < 100; i++) {
            if (!queued) {
                int in = decoder.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer b = decoder.getInputBuffer(in);
                    int n = Math.min(frame.length, b.remaining());
                    b.put(frame, 0, n);
                    // The whole frame goes into one buffer marked as end of stream; a frame larger
                    // than the buffer is cut to fit.
                    decoder.queueInputBuffer(in, 0, n, info.firstPTS, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    queued = true;
                }
            }
            int outIndex = decoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (outIndex >= 0) {
                Image image = decoder.getOutputImage(outIndex);
                Bitmap bmp = image == null ? null : toBitmap(image);
                decoder.releaseOutputBuffer(outIndex, false);
                return bmp;
            }
        }
        return null;
    }

    private static Bitmap toBitmap(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        // NV21 holds a full-size Y plane plus interleaved V and U at a quarter size each: 640x480
        // gives 460,800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                nv21[y * w + x] = planes[0].getBuffer().get(y * planes[0].getRowStride() + x * planes[0].getPixelStride());
        for (int y = 0; y < h / 2; y++) {
            for (int x = 0; x < w / 2; x++) {
                // NV21 interleaves V before U, so plane 2 (V) goes first and plane 1 (U) second.
                int i = w * h + y * w + 2 * x;
                nv21[i] = planes[2].getBuffer().get(y * planes[2].getRowStride() + x * planes[2].getPixelStride());
                nv21[i + 1] = planes[1].getBuffer().get(y * planes[1].getRowStride() + x * planes[1].getPixelStride());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Goes through JPEG because BitmapFactory decodes compressed images, not raw NV21; quality
        // 80.
        new YuvImage(nv21, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 80, jpeg);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A scale of 2 turns a 640x480 frame into a 320x240 bitmap.
        o.inSampleSize = tsThumbnailScale;
        return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), o);
    }

    // ---- the card's disk

    /** Sends a request and waits for the card's report on it; three tries of a second each. */
    private ReportPacket request(Packet packet) throws IOException {
        // Synchronized on disk, so requests run one at a time and pendingReport serves a single
        // waiter.
        synchronized (disk) {
            for (int attempt = 0; attempt < 3; attempt++) {
                // A new number on each try, so a late answer to an earlier try is skipped.
                int seq = sequence.incrementAndGet();
                packet.setSeq(seq);
                synchronized (lockObject) {
                    // Cleared under lockObject before sending, so a report that arrived earlier is
                    // not taken.
                    pendingReport = null;
                    sendPacket(packet);
                    long end = System.currentTimeMillis() + ANSWER_TIMEOUT;
                    while (true) {
                        ReportPacket r = pendingReport;
                        if (r != null) {
                            pendingReport = null;
                            // A report with another sequence number is dropped, and the wait goes
                            // on until the deadline.
                            if (r.getSeq() == seq)
                                return r;
                        }
                        long left = end - System.currentTimeMillis();
                        if (left <= 0)
                            break;
                        try {
                            lockObject.wait(left);
                        } catch (InterruptedException e) {
                            // An interrupt becomes an IOException that the file system can pass
                            // up.
                            throw new InterruptedIOException();
                        }
                    }
                }
            }
        }
        // Reached after three tries with no answer, about three seconds.
        throw new IOException("the card does not answer");
    }

    /**
     * Counts bytes of the download read so far and reports them every 64 KB and at the end; after
     * a failed read, the zero-filled sectors are no progress.
     */
    private void downloadProgress(int n) throws IOException {
        FsDirectoryEntry entry = currentFile;
        if (!downloading.get() || entry == null || errorFlag.get())
            return;
        // A new start offset, as when a download resumes, resets the count: starting at 1,000,000
        // with 8,192 bytes read gives 1,008,192.
        if (progressBase != downloadOffset) {
            progressBase = downloadOffset;
            progressBytes = 0;
        }
        progressBytes += n;
        long loaded = progressBase + progressBytes;
        long length = entry.getFile().getLength();
        // A total smaller than the last one reported means a new download, so reporting starts
        // over.
        if (loaded < progressReported)
            progressReported = 0;
        // Reports at each 64 KB step and at the end.
        if (loaded - progressReported >= 64 * 1024 || loaded >= length) {
            progressReported = loaded;
            for (FileLoadListener listener : fileLoadListeners)
                listener.onFileLoading(entry, loaded, (float) loaded / length);
        }
    }

    /** The card as a block device; its sectors travel in read and write requests. */
    private class RemoteDisk implements BlockDevice {
        private boolean closed;

        @Override
        public long getSize() {
            return device == null ? 0 : device.getSize();
        }

        @Override
        public void read(long offset, ByteBuffer dest) throws IOException {
            while (dest.hasRemaining()) {
                // Example: offset 1,300 is sector 2 with skip 276.
                long lba = offset / SECTOR;
                int skip = (int) (offset % SECTOR);
                // Read-ahead sectors are used once and removed.
                byte[] sector = pendingData.remove(lba);
                try {
                    if (sector == null)
                        sector = downloading.get() && errorFlag.get() ? new byte[SECTOR] : fetch(lba);
                } catch (IOException e) {
                    // Outside a download, a read error goes up to the caller.
                    if (!downloading.get())
                        throw e;
                    // a download ends through its abort check, with this message
                    errorMessage = e.getMessage();
                    errorFlag.set(true);
                    abortFlag.set(true);
                    sector = new byte[SECTOR];
                }
                // Copies from skip to the end of the sector or of dest, whichever comes first.
                int n = Math.min(SECTOR - skip, dest.remaining());
                dest.put(sector, skip, n);
                offset += n;
                downloadProgress(n);
            }
        }

        private byte[] fetch(long lba) throws IOException {
            // Up to 16 sectors, fewer near the end of the card, but at least 1.
            int count = (int) Math.max(1, Math.min(SECTORS_PER_PACKET, device.getCapacity() - lba));
            Packet p = new Packet(PacketHelper.READ);
            p.body().writeLong(lba);
            p.body().writeInt(count);
            ReportPacket r = request(p);
            byte[] data = r.getData();
            // Status 1 means success; a short answer fails as well.
            if (r.getStatus() != 1 || data.length < count * SECTOR)
                throw new IOException("read error at sector " + lba);
            // Sectors after the first are kept for the next reads, and the first is returned now.
            for (int i = 1; i < count; i++)
                pendingData.put(lba + i, Arrays.copyOfRange(data, i * SECTOR, (i + 1) * SECTOR));
            return Arrays.copyOf(data, SECTOR);
        }

        @Override
        public void write(long offset, ByteBuffer src) throws IOException {
            while (src.hasRemaining()) {
                long lba = offset / SECTOR;
                int skip = (int) (offset % SECTOR);
                // Sectors touched: skip 100 and 1,000 bytes give (100 + 1,000 + 511) / 512 = 3
                // sectors, capped at 16.
                int count = (int) Math.min(SECTORS_PER_PACKET, (skip + src.remaining() + SECTOR - 1) / SECTOR);
                byte[] data = new byte[count * SECTOR];
                int n = Math.min(data.length - skip, src.remaining());
                // A partial range is read first so the bytes around the new data are kept.
                if (skip != 0 || n < data.length)
                    read(lba * SECTOR, ByteBuffer.wrap(data));
                src.get(data, skip, n);
                // Read-ahead copies of the written sectors are dropped so later reads fetch the
                // new data.
                for (int i = 0; i < count; i++)
                    pendingData.remove(lba + i);
                Packet p = new Packet(PacketHelper.WRITE);
                p.body().writeLong(lba);
                p.body().writeInt(count);
                p.body().write(data);
                if (request(p).getStatus() != 1)
                    throw new IOException("write error at sector " + lba);
                // After the first chunk skip is 0, so each later chunk starts on a sector
                // boundary.
                offset += n;
            }
        }

        @Override
        public void flush() {
            // Only drops read-ahead data; writes have already gone out as they were made.
            pendingData.clear();
        }

        @Override
        public int getSectorSize() {
            return SECTOR;
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public boolean isReadOnly() {
            // Follows the readOnly value given to create.
            return readOnly;
        }
    }
}
