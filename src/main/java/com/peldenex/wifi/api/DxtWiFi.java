/*
 * Wraps a WiFi SD card manager so Android code can drive the card and hear about it through
 * Handler messages. The private constructor creates the WiFiSDManager and registers this object as
 * its device, file-load and event listener. Each callback becomes a Message with one of the codes
 * defined here and is posted to a group of handlers: login, directory, file or dev lists, or the
 * single info, format, delete and logo handlers. Most public methods forward straight to the
 * manager. loadImage and loadFile bind a handler to one entry in fileToHandler, so that entry's
 * completion or error reaches only that handler. The root directory kept from its callback is the
 * starting point for fileToFsEntry. closeDevice drops the manager.
 */
package com.peldenex.wifi.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;
import de.waldheinz.fs.FsFile;
import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.fat.FatType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import unnamed.WiFiInfo;
import unnamed.WiFiEventListener;
import unnamed.WiFiSdDevice;
import unnamed.DeviceListener;
import unnamed.FileLoadListener;

public
class DxtWiFi implements WiFiEventListener, DeviceListener, FileLoadListener
{
    private final String libVer = "lib_v1.16";
    /**
     * Message.what values posted to every directory handler. Thumbnails of FAT entries and of TS
     * files share DIRECTORY_MSG_THUMBNAIL, and receivers tell them apart by the map key "image" or
     * "thumbnail".
     */
    public static final int DIRECTORY_MSG_READY = 0;
    public static final int DIRECTORY_MSG_THUMBNAIL = 1;
    public static final int DIRECTORY_MSG_ROOT_READY = 2;
    public static final int DIRECTORY_MSG_ADDFILE_RESULT = 3;
    public static final int DIRECTORY_MSG_WRITE_FILE_DONE = 4;
    public static final int DIRECTORY_MSG_DIRECTORY_ADDED = 5;
    public static final int DIRECTORY_MSG_FILE_UPLOADED = 6;
    public static final int DIRECTORY_MSG_WRITE_FILE_ERROR = 7;
    /**
     * Message.what values posted to the file handlers, or only to the handler that loadImage or
     * loadFile bound to the entry in question.
     */
    public static final int FILE_MSG_LOADING_COMPLETE = 0;
    public static final int FILE_MSG_LOADING_PROGRESS = 1;
    public static final int FILE_MSG_DATA_UPDATED = 2;
    public static final int FILE_MSG_LOADING_ERROR = 3;
    public static final int FILE_MSG_VIDEO_STREAMING_CAPABILITY = 4;
    public static final int FILE_MSG_FILE_SCAN = 5;
    public static final int FILE_MSG_LOADING_FAIL = 6;
    public static final int FILE_MSG_TS_FILE_PLAY_TIME = 7;
    
    /**
     * LOGIN_RESULT and the DEVICE_FOUND, DEVICE_ERROR, UNFORMATTED_ERROR and DEVICE_READY codes
     * all go to the same loginHandler list, so the values 0 to 4 must stay distinct for receivers
     * to tell them apart.
     */
    public static final int LOGIN_RESULT = 0;
    
    /**
     * These two codes go only to infoHandler, so they may reuse values that other handler groups
     * also use.
     */
    public static final int INFO_MSG_READY = 0;
    public static final int OP_MODE_CHANGED = 1;

    public static final int DEVICE_FOUND = 1;
    public static final int DEVICE_ERROR = 2;
    public static final int DEVICE_READY = 4;
    public static final int UNFORMATTED_ERROR = 3;
    /**
     * Created in the constructor and set to null by closeDevice. Almost every public method
     * dereferences it without a null check, so calls made after closeDevice fail until startSDCard
     * builds a new instance.
     */
    private WiFiSDManager manager;
    /**
     * Handler lists that callbacks walk in insertion order. ArrayList allows duplicates: a handler
     * added twice receives every message twice, and one remove call takes out only the first copy.
     */
    private ArrayList directoryHandlers = new ArrayList();
    private ArrayList fileHandlers = new ArrayList();
    private ArrayList devHandlers = new ArrayList();
    /**
     * infoHandler, formatHandler, deleteHandler and logodisplayHandler each hold at most one
     * handler. A null value makes the matching callback send nothing.
     */
    private Handler infoHandler = null;
    private ArrayList loginHandler = new ArrayList();
    private Handler formatHandler = null;
    private Handler deleteHandler = null;
    private Handler logodisplayHandler = null;
    public boolean receiveNewData;
    /**
     * Set by onFileSystemConstructed and never cleared in this class. It lets checkDEVICE_READY
     * replay the ready message.
     */
    public boolean bDEVICE_READY;
    /**
     * Maps an entry to the handler passed to loadImage or loadFile. The entry is removed when
     * loading completes or fails, and progress messages leave it in place.
     */
    private HashMap fileToHandler = new HashMap();
    /**
     * Holds the single instance that startSDCard creates. getNewFile works through this field
     * instead of through this.
     */
    public static DxtWiFi sdCard;
    /**
     * Cache used by getLastWriteDateTime. The time stays unknown while the manager reports 0.
     */
    private boolean firstWriteTimeKnown = false;
    private long firstWriteTime = 0;
    public DisplayMetrics displayMetrics;
    public static ArrayList images;
    public static HashMap dataMap;
    public static long startTime;
    public final float FileListCnt = 10f;
    /**
     * Stays null until onRootDirectoryReady runs. fileToFsEntry starts its path walk from here.
     */
    FsDirectory rootDirectory;

    static
    {
        sdCard = null;
        images = new ArrayList();
        dataMap = new HashMap();        
    }
    
    public String getLibVersion()
    {
        return libVer;
    }

    /**
     * Each call replaces the static instance with a new one, which creates a new manager. The
     * previous instance's manager is not closed here.
     */
    public static void startSDCard(Context context, boolean enablePoll, boolean enableGPS, int portNum, int RemotePortNum)
    {
        sdCard = new DxtWiFi(context, enablePoll, enableGPS, portNum, RemotePortNum);
    }

    /**
     * Passes the found device as the message object to every login handler.
     */
    @Override
    public void onDeviceFound(WiFiSdDevice wiFiSdDevice)
    {
        Iterator it = loginHandler.iterator();
        Handler messageHandler;
        
        while (it.hasNext())
        {
            messageHandler = (Handler) it.next();
            messageHandler.sendMessage(messageHandler.obtainMessage(DEVICE_FOUND, wiFiSdDevice));
        }
    }

    @Override
    public void onFileSystemConstructed()
    {
        // The flag lets checkDEVICE_READY resend the ready message to handlers registered later.
        Iterator it = loginHandler.iterator();
        Handler messageHandler;
        
        while (it.hasNext())
        {
            messageHandler = (Handler)it.next();
            messageHandler.sendEmptyMessage(DEVICE_READY);
        }
        
        bDEVICE_READY =true;
    }
    
    /**
     * Lets a login handler added after the file system was built still get DEVICE_READY. Before
     * that point the method sends nothing.
     */
    public void checkDEVICE_READY()
    {
        if(bDEVICE_READY)
        {
            Iterator it = loginHandler.iterator();
            Handler messageHandler;
            
            while (it.hasNext())
            {
                messageHandler = (Handler)it.next();
                messageHandler.sendEmptyMessage(DEVICE_READY);
            }
        }
    }

    /**
     * The directory entry travels as msg.obj. Directory reads are started through getDirectory.
     */
    @Override
    public void onDirectoryReady(FsDirectoryEntry directory)
    {
        Iterator it = directoryHandlers.iterator();
        Handler messageHandler;
        
        while (it.hasNext())
        {
            messageHandler = (Handler) it.next();
            messageHandler.sendMessage(messageHandler.obtainMessage(DIRECTORY_MSG_READY, directory));
        }

    }

    /**
     * Handlers are notified before the field is stored. Code that runs inside this loop still sees
     * the previous root value.
     */
    @Override
    public void onRootDirectoryReady(FsDirectory rootDirectory)
    {
        Iterator it = directoryHandlers.iterator();
        Handler messageHandler;
        
        while (it.hasNext())
        {
            messageHandler = (Handler)it.next();
            messageHandler.sendMessage(messageHandler.obtainMessage(DIRECTORY_MSG_ROOT_READY, rootDirectory));
        }

        this.rootDirectory = rootDirectory;

    }
    
    @Override
    public void onDeviceError(int errorCode,String errmsg)
    {
        Iterator it = loginHandler.iterator();
        Handler messageHandler;
        
        while (it.hasNext()) {
            messageHandler = (Handler) it.next();

            // Only codes 101 and 102 are forwarded, with the error text as msg.obj. Any other code
            // reaches no handler.
            if (errorCode == 101)
            {
                messageHandler.sendMessage(messageHandler.obtainMessage(DEVICE_ERROR, errmsg));
            }
            else if (errorCode == 102)
            {
                messageHandler.sendMessage(messageHandler.obtainMessage(UNFORMATTED_ERROR, errmsg));
            }
        }
    }

    /**
     * A bound handler gets the bitmap alone and is then unbound. Any later event for the same
     * entry goes to the whole file handler list.
     */
    @Override
    public void onFileLoaded(FsDirectoryEntry entry, Bitmap image, ByteBuffer data)
    {
        Handler msgHandler = (Handler) fileToHandler.get(entry);

        if (msgHandler != null)
        {
            msgHandler.sendMessage(msgHandler.obtainMessage(FILE_MSG_LOADING_COMPLETE, 0, 0, image));
            fileToHandler.remove(entry);
        }
        else
        {
            Iterator it = fileHandlers.iterator();
            Handler handler;
            
            while (it.hasNext())
            {
                handler = (Handler) it.next();
                handler.sendMessage(handler.obtainMessage(FILE_MSG_LOADING_COMPLETE, 0, 0, image));
            }
        }
    }

    @Override
    public void onFileLoading(FsDirectoryEntry entry, long bytesLoaded, float rate)
    {
        Handler messageHandler = (Handler) fileToHandler.get(entry);
        
        if (messageHandler != null)
        {
            // arg1 is bytesLoaded cast to int, which keeps only the low 32 bits, so counts above
            // Integer.MAX_VALUE come out wrapped. arg2 is the rate as a truncated percent: a rate
            // of 0.456 gives 45.
            messageHandler.sendMessage(messageHandler.obtainMessage(FILE_MSG_LOADING_PROGRESS, (int) bytesLoaded, (int) (100.0F * rate), entry));
        }
        else
        {
            Iterator it = fileHandlers.iterator();
            
            while (it.hasNext())
            {
                Handler handler = (Handler) it.next();
                handler.sendMessage(handler.obtainMessage(FILE_MSG_LOADING_PROGRESS, (int) bytesLoaded, (int) (100.0F * rate), entry));
            }

        }

    }

    @Override
    public void onFileLoadingError(FsDirectoryEntry entry, int reason, String reasonText)
    {
        Message textMsg;
        Message msg;
        Handler handler = (Handler) fileToHandler.get(entry);
        
        // A handler registered for this entry gets the error alone and is then unregistered.
        // Without one, every file handler gets it.
        if (handler != null)
        {
            msg = handler.obtainMessage(FILE_MSG_LOADING_ERROR, reason, 0, entry);
            
            // For reason 1002 the receiver gets reasonText as msg.obj. For every other reason it
            // gets the entry.
            if (reason == 1002)
            {
                textMsg = handler.obtainMessage(FILE_MSG_LOADING_ERROR, reason, 0, reasonText);
                handler.sendMessage(textMsg);
            } 
            else
            {
                handler.sendMessage(msg);
            }

            fileToHandler.remove(entry);
        }
        else
        {
            Iterator it = fileHandlers.iterator();

            while (it.hasNext())
            {
                handler = (Handler) it.next();
                handler.sendMessage(handler.obtainMessage(FILE_MSG_LOADING_ERROR, reason, 0, reason == 1002 ? reasonText : entry));
            }
        }

    }

    @Override
    public void onThumbnailImageLoaded(FsDirectoryEntry entry, Bitmap image)
    {
        // A null bitmap produces no message. The map carries the entry under "file" and the bitmap
        // under "image".
        if (image != null)
        {
            HashMap data = new HashMap();
            data.put("file", entry);
            data.put("image", image);
            
            Iterator it = directoryHandlers.iterator();
            Handler handler;
            
            while (it.hasNext())
            {
                handler = (Handler)it.next();
                handler.sendMessage(handler.obtainMessage(DIRECTORY_MSG_THUMBNAIL, data));
            }

        }
    }

    @Override
    public void onSDDataUpdated()
    {
        
        Iterator it = fileHandlers.iterator();
        
        while (it.hasNext())
        {
            Handler handler = (Handler) it.next();
            // Each send has its own try block, so an exception for one handler does not stop
            // delivery to the rest.
            try
            {
                handler.sendMessage(handler.obtainMessage(FILE_MSG_DATA_UPDATED));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onScanNewFile(FsDirectory rootDirectory)
    {
        

        Iterator it = fileHandlers.iterator();
        Handler handler;
        
        while (it.hasNext())
        {
            handler = (Handler) it.next();
            
            try
            {
                // The freshly scanned root directory goes out as msg.obj. The rootDirectory field
                // is not updated here.
                handler.sendMessage(handler.obtainMessage(FILE_MSG_FILE_SCAN, rootDirectory));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the file info is forwarded. The group argument is dropped.
     */
    @Override
    public void onGetTsFileTime(UdriverFileInfo udriverFile, int group)
    {
        
        Iterator it = fileHandlers.iterator();
        Handler handler;

        while (it.hasNext())
        {
            handler = (Handler) it.next();
            handler.sendMessage(handler.obtainMessage(FILE_MSG_TS_FILE_PLAY_TIME, udriverFile));
        }

    }

    @Override
    public void onGetTsFileThumbnail(UdriverFileInfo udriverFile, Bitmap image)
    {
        
        // The same thumbnail code is used as for FAT entries, but the keys are "file" for the TS
        // file info and "thumbnail" for the bitmap.
        if (image != null)
        {
            HashMap data = new HashMap();
            data.put("file", udriverFile);
            data.put("thumbnail", image);
            
            Iterator it = directoryHandlers.iterator();
            Handler handler;
            
            while (it.hasNext())
            {
                handler = (Handler) it.next();
                handler.sendMessage(handler.obtainMessage(DIRECTORY_MSG_THUMBNAIL, data));
            }

        }

    }

    @Override
    public void onWiFiInfoReceived(WiFiInfo info)
    {
        // The WiFiInfo object goes out as msg.obj. Nothing is sent while no info handler is set.
        if (infoHandler != null)
        {
            Message msg = infoHandler.obtainMessage(INFO_MSG_READY, info);
            infoHandler.sendMessage(msg);
        }

    }

    @Override
    public void onAuthenticateResult(int result)
    {
        
        Iterator it = loginHandler.iterator();
        Handler handler;
            
        while (it.hasNext())
        {
            handler = (Handler) it.next();
            // The result travels in arg1 with arg2 set to 0. It shares the login list with the
            // device messages.
            handler.sendMessage(handler.obtainMessage(LOGIN_RESULT, result, 0));
        }

    }

    @Override
    public void onWiFiOPModeChanged()
    {
        if (infoHandler != null)
        {
            Message msg = infoHandler.obtainMessage(OP_MODE_CHANGED);
            infoHandler.sendMessage(msg);
        }

    }

    /**
     * Public but not an override, so the manager never calls it through the listener interfaces.
     * It sends the entry as DIRECTORY_MSG_ADDFILE_RESULT to every directory handler.
     */
    public void onAddFileResult(FsDirectoryEntry entry)
    {
        Iterator it = directoryHandlers.iterator();
        Handler messageHandler;

        while (it.hasNext()) {
            messageHandler = (Handler) it.next();
            messageHandler.sendMessage(messageHandler.obtainMessage(DIRECTORY_MSG_ADDFILE_RESULT, entry));
        }

    }

    @Override
    public void onFileWriteDone(FsFile entry)
    {
        Iterator it = directoryHandlers.iterator();
        Handler handler;

        while (it.hasNext()) {
            handler = (Handler)it.next();
            handler.sendMessage(handler.obtainMessage(DIRECTORY_MSG_WRITE_FILE_DONE, entry));
        }

    }

    @Override
    public void onFileWriteError(final int errno, String result)
    {
        Iterator it = directoryHandlers.iterator();
        Handler handler;

        while (it.hasNext()) {
            handler = (Handler) it.next();
            // errno travels in arg1 and the result text in msg.obj.
            handler.sendMessage(handler.obtainMessage(DIRECTORY_MSG_WRITE_FILE_ERROR, errno, 0, result));
        }

    }

    /**
     * An IOException from connect is only printed, so the caller sees no failure here.
     */
    public void start(String ssid, String pincode, String address)
    {
        try
        {
            manager.connect(ssid, pincode, address);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    public void updateFolder(String folder)
    {
        manager.setFolder(folder);
    }

    public String getFolder() {
        return manager.getFolder();
    }

    public void authenticate(String user, String password) {
        manager.authenticate(user, password);
    }

    public void setMyIp(String ip) {
        manager.setMyIp(ip);
    }

    public String getMyIp() {
        return manager.getMyIp();
    }

    public FsDirectory getRootDirectory()
    {
        // Returns null both when no device is attached and when reading the root throws
        // IOException.
        if (this.manager.device == null)
        {
            return null;
        }
        try
        {
            return this.manager.getRootDirectory();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The add and remove methods change the lists that callback loops iterate over.
     */
    public void addDirectoryHandler(Handler handler) {
        directoryHandlers.add(handler);
    }

    public void addFileHandler(Handler handler) {
        fileHandlers.add(handler);
    }

    public void addDevHandler(Handler handler) {
        devHandlers.add(handler);
    }

    public void setInfoHandler(Handler handler) {
        infoHandler = handler;
    }
    
    public void addLoginHandler(Handler handler) {
        loginHandler.add(handler);
    }
    
    public void removeLoginHandler(Handler handler) {
        loginHandler.remove(handler);
    }
    
    public void removeDevHandler(Handler handler) {
        devHandlers.remove(handler);
    }

    public void removeDirectoryHandler(Handler handler) {
        directoryHandlers.remove(handler);
    }

    public void removeFileHandler(Handler handler) {
        fileHandlers.remove(handler);
    }

    public void removeInfoHandler() {
        infoHandler = null;
    }

    public void getDirectory(FsDirectoryEntry directory)
    {
        manager.readDirectory(directory);
    }

    public FsDirectoryEntry addDirectory(FsDirectory dir, String dirName) throws IOException {
        return manager.addDirectory(dir, dirName);
    }

    public FsDirectoryEntry addFile(FsDirectory dir, String fileName, File uploadFile) throws IOException {
        return manager.addFile(dir, fileName, uploadFile);
    }

    public void flush() throws IOException {
        manager.device.fileSystem.flush();
    }

    public void WriteDataToFile(FsFile file, long offset, ByteBuffer data) throws IOException {
        manager.writeData(file, offset, data);
    }

    public void cancelDirectoryReading(FsDirectoryEntry directory) {
        manager.cancelDirectoryReading(directory);
    }

    public void loadThumb(FsDirectoryEntry e)
    {
        manager.loadThumb(e);
    }

    /**
     * Clears the static dataMap shared by every instance. The handler is bound before the load
     * starts so that callbacks for this entry find it.
     */
    public void loadImage(FsDirectoryEntry e, Handler handler, int fileStart, int fileEnd) {
        dataMap.clear();
        fileToHandler.put(e, handler);
        manager.loadImage(e, fileStart, fileEnd);
    }

    public void cancelFileLoading(FsDirectoryEntry entry) {
        manager.cancelFileLoading(entry);
    }

    public void loadFile(FsDirectoryEntry e, Handler handler, long startPos)
    {
        try
        {
            // The binding comes first so the catch below can route its error to this handler
            // through onFileLoadingError.
            fileToHandler.put(e, handler);
            manager.loadFile(e, startPos);
        }
        catch (Exception ex)
        {
            // A load that does not start is reported as an error, which unregisters its handler.
            ex.printStackTrace();
            onFileLoadingError(e, 1001, ex.toString());
        }

    }

    public void loadNewShotImage(int groupId, int startNumber)
    {
        manager.loadNewShotImage(groupId, startNumber);
    }

    public void loadNewReceiveFile()
    {
        manager.loadNewReceiveFile();
    }

    public void SwapWiFiOPMode(boolean enable, int mode)
    {
        manager.switchOpMode(enable, mode);
    }

    public void enablePollingWSD(boolean enable)
    {
        manager.setPollingEnabled(enable);
    }

    /**
     * Returns "" when no device is attached. Because the file system is cast to FatFileSystem
     * inside the try, any failure, a failed cast included, also yields "".
     */
    public String getVolumeLabel() {
        
        if (this.manager.device == null)
        {
            return "";
        }

        String label = "";
        try
        {
            label = ((FatFileSystem) manager.device.fileSystem).getVolumeLabel();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return label;
    }

    public String getFatType() {
        if (this.manager.device == null)
        {
            return "";
        }

        try
        {
            // fsReady is checked before the FAT type is read, so when it is true no FAT type is
            // looked up at all.
            if (manager.device.fsReady)
            {
                return "exFAT";
            }
            
            FatType type = ((FatFileSystem) manager.device.fileSystem).getFatType();
            
            // A type other than the three listed falls through to the final "".
            if (type == FatType.FAT12)
            {
                return "FAT12";
            }
            else if (type == FatType.FAT16)
            {
                return "FAT16";
            }
            else if (type == FatType.FAT32)
            {
                return "FAT32";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    public long getCapacity()
    {
        // Returns 0 when no device is attached or when getSize throws.
        if (manager.device == null)
        {
            return 0;
        }
        long size = 0;
        try
        {
            size = manager.device.getSize();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return size;
    }

    public long getFreeSpace()
    {
        // Returns 0 when no device is attached, or when anything in the try block throws.
        if (manager.device == null)
        {
            return 0;
        }

        long sz = 0;
        try
        {
            if (manager.device.fileSystem == null)
            {
                while (getRootDirectory() == null);
            }
        
            sz = manager.getFreeSize();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return sz;
    }

    /**
     * These getters return "" when no device is attached, and otherwise the device's own value.
     */
    public String getMacAddress() {
        
        if (this.manager.device == null)
            return "";

        return this.manager.device.getMac();
    }

    public String getIP() {
        if (this.manager.device == null)
            return "";

        return this.manager.device.getHost();
    }

    public String getFirmwareVersion() {
        if (this.manager.device == null)
            return "";

        return this.manager.device.getFirmware();
    }

    public String getSubVersion() {
        if (this.manager.device == null)
            return "";

        return this.manager.device.getSubVersion();
    }

    public void getWifiInfo() {
        manager.requestWifiInfo();
    }

    public void updateWiFiInfo(WiFiInfo wifiInfo)
    {
        manager.updateWiFiInfo(wifiInfo);
    }

    public void checkVideoStreamability(FsDirectoryEntry entry)
    {
        manager.checkVideoStreamability(entry);
    }

    @Override
    public void onStreamingModeCallback(FsDirectoryEntry entry, boolean isStreamingMode)
    {
        
        Iterator it = fileHandlers.iterator();
        Handler handler;

        while (it.hasNext())
        {
            handler = (Handler) it.next();
            // arg1 is 1 when the entry can be streamed and 0 otherwise. The entry is msg.obj.
            handler.sendMessage(handler.obtainMessage(FILE_MSG_VIDEO_STREAMING_CAPABILITY, isStreamingMode?1:0,0, entry));
        }

    }

    public boolean isCardConnected()
    {
        return manager.device != null;
    }
    
    /**
     * Package-private. Both the device and its file system must exist for this to be true.
     */
    boolean isFileSystemReady(){
        return (manager.device != null && manager.device.fileSystem != null);
    }

    public void writeFileTo(OutputStream stream, FsDirectoryEntry entry, long start, long length) throws IOException
    {
        manager.writeTo(stream, entry, start, length);
    }

    /**
     * The manager is closed before the reference is dropped. After this only isAPMode handles the
     * null manager.
     */
    public void closeDevice(boolean isAutoConnect) {
        manager.close(isAutoConnect);
        manager = null;
    }

    public void setUserAccount(String uid, String pwd) {
        manager.setUserAccount(uid, pwd);
    }

    /**
     * Checks both the manager and the device for null, so it can run even after closeDevice.
     */
    public boolean isAPMode()
    {
        if(manager == null)
            return false;
        
        if (this.manager.device == null)
            return false;
        
        return manager.device.isAutoConnect();
    }

    public void writeFileTo(OutputStream stream, String filename, long size) throws IOException
    {
        manager.writeTo(stream, filename, size);
    }

    /**
     * Starts nothing: it returns the manager's static writing flag.
     */
    public boolean writeDataStart()
    {
        return WiFiSDManager.isWriting();
    }

    public void writeDataStop()
    {
        WiFiSDManager.stopWriting();
    }

    /**
     * Not an override. It posts the directory as DIRECTORY_MSG_FILE_UPLOADED to every directory
     * handler.
     */
    public void fileUploaded(FsDirectory fsDirectory)
    {
        Iterator it = directoryHandlers.iterator();
        Handler handler;

        while (it.hasNext()) {
            handler = (Handler)it.next();
            handler.sendMessage(handler.obtainMessage(DIRECTORY_MSG_FILE_UPLOADED, fsDirectory));
        }

    }

    private DxtWiFi(Context context, boolean enablePoll, boolean enableGPS, int portNum, int RemotePortNum)
    {
        // Registering this object for all three listener roles is what routes manager events into
        // the handler callbacks above.
        manager = WiFiSDManager.create(context, false, enablePoll, enableGPS, portNum, RemotePortNum);
        manager.setDeviceListener(this);
        manager.setFileLoadListener(this);
        manager.setEventListener(this);
    }

    public void setWriteFileStartTime(long wifiTime)
    {
        // Integer division drops the milliseconds, so 1234567 becomes 1234000.
        wifiTime = wifiTime / 1000 * 1000;
        manager.setWriteFileStartTime(wifiTime);
    }

    public long getLastWriteDateTime(boolean recordIcon)
    {
        // The first call reads the manager's last write time. If that time is 0, the current clock
        // time is used for this call only, and the flag goes back to false so the next call asks
        // the manager again.
        if (!this.firstWriteTimeKnown) {
            this.firstWriteTimeKnown = true;
            this.firstWriteTime = this.manager.getLastWriteTime();

            if (this.firstWriteTime == 0L) {
                this.firstWriteTime = System.currentTimeMillis();
                this.firstWriteTimeKnown = false;
            }
        }

        long writeTime = 0L;
        // With recordIcon true, the cached first time is written back to the manager and returned.
        // Otherwise the manager's current value is returned unchanged.
        if (recordIcon) {
            writeTime = this.firstWriteTime;
            this.manager.setLastWriteTime(writeTime);
        } else {
            writeTime = this.manager.getLastWriteTime();
        }
        return writeTime;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics)
    {
        this.displayMetrics = displayMetrics;
    }

    public DisplayMetrics getDisplayMetrics()
    {
        return this.displayMetrics;
    }

    public void chkPreWriteStatus() {
        try {
            this.manager.checkPreWriteStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getNewFile()
    {
        // Records the cached write time in the manager before asking it for new files, so the load
        // sees that time.
        sdCard.getLastWriteDateTime(true);
        sdCard.loadNewReceiveFile();
    }

    public boolean compareDirectory(FsDirectory oldDirectory, FsDirectory newDirectory) {
        return this.manager.compareDirectory(oldDirectory, newDirectory);
    }

    @Override
    public void onNoReceivePacket(boolean no)
    {
        Iterator it = devHandlers.iterator();
        Handler messageHandler;
        
        while (it.hasNext())
        {
            messageHandler = (Handler) it.next();
            try
            {
                // The what code is 1 when no packet was received and 0 otherwise. Messages go to
                // the dev handlers, which no other callback uses.
                messageHandler.sendMessage(messageHandler.obtainMessage(no?1:0));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public boolean getRootDirectoryReady()
    {
        return manager.isRootDirectoryReady();
    }

    public void setLogoDisplayHandler(Handler handler) {
        logodisplayHandler = handler;
    }
    
    public void removeLogoDisplayHandler() {
        logodisplayHandler = null;
    }

    @Override
    public void onDisplayLogo(byte [] imageByte)
    {
        // The bytes are decoded even when no logo handler is set. If decoding fails, the message
        // carries a null bitmap, with what code 1.
        Bitmap logo = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        
        if (logodisplayHandler != null)
        {
            Message msg = logodisplayHandler.obtainMessage(1, logo);
            logodisplayHandler.sendMessage(msg);
        }

    }

    public boolean isSupportLogo()
    {
        return manager.isLogoSupported();
    }

    public void clearBuffer() {
        manager.clearBuffer();
    }

    public FileSizeInfo calculateFileUseSize(String fileName, long fileSize)
    {
        return manager.calculateFileSize(fileName, fileSize);
    }

    public long getFreeSize()
    {
        return manager.getFreeSize();
    }

    /**
     * Resolves a card path to an entry, starting from rootDirectory, which only
     * onRootDirectoryReady sets. Each pass takes the text between the first and the next slash as
     * one directory name, descends into it if found, and cuts the path at that next slash. For
     * "/a/c/b.txt": dirName is "a", then "c", the path becomes "/b.txt", and the loop stops because
     * the first and last slash are now the same.
     */
    public FsDirectoryEntry fileToFsEntry(UdriverFileInfo udriverFile)
    {
        // A path without a leading slash is taken from the root as well.
        String filePath = udriverFile.getFilePath().startsWith("/") ? udriverFile.getFilePath() : "/" + udriverFile.getFilePath();
        // Before onRootDirectoryReady has run this is null, so the iterator calls below need the
        // root to be ready first.
        FsDirectory directory = rootDirectory;
        int startIndex = 0;
        int endIndex = 0;
        String dirName = "";

        // The loop ends once one slash is left. With no directory in the path, the loop is skipped
        // and the search stays in the root.
        while ((startIndex = filePath.indexOf("/")) != (endIndex = filePath.lastIndexOf("/"))) {
            endIndex = filePath.indexOf("/", startIndex + 1);
            dirName = filePath.substring(startIndex + 1, endIndex);
            filePath = filePath.substring(endIndex);
            Iterator it = directory.iterator();
            
            while (it.hasNext()) {
                FsDirectoryEntry entry = (FsDirectoryEntry) it.next();

                // If no subdirectory has the name, directory is left as it was, and the next name
                // is looked up in that same directory.
                if (entry.isDirectory() && entry.getName().equals(dirName)) {
                    try {
                        directory = entry.getDirectory();
                        break;
                    } catch (IOException e) {
                        // An IOException from getDirectory is printed and also leaves directory
                        // unchanged.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }

        // StartIndex is 0, so this drops just the leading slash.
        endIndex = startIndex + 1;
        filePath = filePath.substring(endIndex);
        Iterator it = directory.iterator();

        FsDirectoryEntry entryResult = null;
        
        while (it.hasNext()) {
            FsDirectoryEntry entry = (FsDirectoryEntry) it.next();

            // The match uses getFileName with an exact, case-sensitive equals. The result is null
            // when no file in the final directory has that name.
            if ((entry.isFile()) && (entry.getName().equals(udriverFile.getFileName()))) {
                entryResult = entry;
                break;
            }
        }

        return entryResult;
    }

    public void setFormatHandler(Handler handler) {
        formatHandler = handler;
    }
    
    public void clrFormatHandler() {
        formatHandler = null;
    }

    public void setdeleteHandler(Handler handler) {
        deleteHandler = handler;
    }
    
    public void clrDeleteHandler() {
        deleteHandler = null;
    }

    @Override
    public void onFormatResult(int msgWhat, int arg1, int arg2)
    {
        if (formatHandler != null)
        {
            // The what code and both arguments are passed through unchanged.
            Message msg = formatHandler.obtainMessage(msgWhat, arg1, arg2);
            formatHandler.sendMessage(msg);
        }
    }

    /**
     * Only the result code is forwarded; both message arguments are set to 0.
     * */
    @Override
    public void onDeleteFileResult(int msgWhat, int arg1, int arg2)
    {
        if (deleteHandler != null)
        {
            Message msg = deleteHandler.obtainMessage(msgWhat, 0, 0);
            deleteHandler.sendMessage(msg);
        }
    }

    public void formatSDCard()
    {
        manager.formatCard();
    }

    public void deleteFile(FsDirectoryEntry fsEntry)
    {
        manager.deleteFile(fsEntry);
    }

    public void loadTsPlayTime_Thumbnail(FsDirectoryEntry fsDirectoryEntry, UdriverFileInfo udriverFileInfo)
    {
        manager.loadTsPlayTime(fsDirectoryEntry, udriverFileInfo);
    }

    public
    String getStoragePath_AndroidM(Context androidContext, boolean isRemovable)
    {
        // Calls the StorageManager volume list through reflection. It returns the path of the
        // first volume whose removable flag equals isRemovable.
        StorageManager storeMgr = (StorageManager) androidContext.getSystemService(Context.STORAGE_SERVICE);

        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storeMgr.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovableMethod = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storeMgr);
            final int length = Array.getLength(result);

            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovableMethod.invoke(storageVolumeElement);

                if (isRemovable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void enableWifiWithCallularIsActivity()
    {
        manager.enableWifiWithCellular();
    }

    public void stopGetTsThumbnail() {
        manager.stopGetTsThumbnail();
    }

    public void continueGetTsThumbnail() {
        manager.continueGetTsThumbnail();
    }

    /**
     * Static, so it needs no instance or manager. It parses a local file.
     */
    public static LocalTsParser getLocalTsTimeThumbnail(File f)
    {
        return WiFiSDManager.parseLocalTs(f);
    }

    public void enableTsThumbnailScale(int scale)
    {
        manager.setTsThumbnailScale(scale);
    }

    public void turnOnUsb() {
        manager.turnOnUsb();
    }

    public void turnOffUsb() {
        manager.turnOffUsb();
    }

    /**
     * The heartbeat methods only forward to the manager. This class keeps no heartbeat state.
     */
    public void setHeartBeatPacketInterval(int interval)
    {
        manager.setHeartBeatInterval(interval);
    }

    public void stopHeartBeatPacket()
    {
        manager.stopHeartBeatPacket();
    }

    public void startHeartBeatPacket()
    {
        manager.startHeartBeatPacket();
    }
}
