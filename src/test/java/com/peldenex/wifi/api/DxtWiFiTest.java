package com.peldenex.wifi.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;
import de.waldheinz.fs.FsFile;
import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.util.FileDisk;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.WiFiSdCard;
import unnamed.WiFiInfo;
import unnamed.WiFiSdDevice;

/** DxtWiFi's jobs against the Wi-Fi SD card stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DxtWiFiTest {
    /**
     * JUnit deletes this folder after each test, so each test's card folder and local files start
     * fresh.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned in connect(); it stays null when a test fails before that, which is why tearDown
     * checks it.
     */
    private WiFiSdCard card;
    private DxtWiFi sd;
    /**
     * Thread whose looper runs every Recorder handler; it is started in connect(), so no handler
     * can be built on it before then.
     */
    private final HandlerThread looper = new HandlerThread("test");
    /**
     * Registered with DxtWiFi in connect(); login also receives DEVICE_ERROR, which the
     * duplicate-file check relies on.
     */
    private final Recorder login = new Recorder(), files = new Recorder(), dirs = new Recorder();

    /** A handler that keeps copies of its messages. */
    private class Recorder {
        /**
         * Holds copies, because the looper recycles a Message once handleMessage returns, and the
         * test thread reads the copy later.
         */
        final LinkedBlockingQueue<Message> queue = new LinkedBlockingQueue<>();
        Handler handler;

        /**
         * Built lazily, because getLooper() returns null until the thread is started; tests may
         * also assign handler directly to hook message delivery.
         */
        Handler handler() {
            if (handler == null)
                handler = new Handler(looper.getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        queue.add(Message.obtain(msg));
                    }
                };
            return handler;
        }

        /**
         * Waits up to 20 s in total, polling with whatever time is left, and discards any message
         * whose what differs, so a skipped message can't be awaited again. Once the deadline
         * passes, poll gets a negative wait and returns null at once.
         */
        Message await(int what) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            for (Message m; (m = queue.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
                if (m.what == what)
                    return m;
            throw new AssertionError("no message " + what);
        }
    }

    /**
     * Arguments come in name and size pairs, so ("a.jpg", "1000") writes 1000 bytes; an odd count
     * runs past the end of the array.
     */
    private File folder(String... namesAndSizes) throws Exception {
        File f = tmp.newFolder();
        for (int i = 0; i < namesAndSizes.length; i += 2) {
            byte[] b = new byte[Integer.parseInt(namesAndSizes[i + 1])];
            // Seeded with the pair's index, so each run writes the same bytes and a download can
            // be compared byte for byte.
            new Random(i).nextBytes(b);
            Files.write(new File(f, namesAndSizes[i]).toPath(), b);
        }
        return f;
    }

    /**
     * cardPassword is the card's own password and password is what the app sends, so passing two
     * different values gives a refused login.
     */
    private void connect(File folder, String cardPassword, String password) throws Exception {
        // The app reads the host from this preference, so this sends it to the local card instead
        // of a real one.
        PreferenceUtil.commitString("device_host", "127.0.0.1");
        card = WiFiSdCard.start(folder, cardPassword);
        looper.start();
        // Passes the card's port; the handlers below must be in place before start() so that
        // DEVICE_FOUND reaches the login Recorder.
        DxtWiFi.startSDCard(RuntimeEnvironment.getApplication(), true, false, 0, WiFiSdCard.PORT);
        sd = DxtWiFi.sdCard;
        sd.addLoginHandler(login.handler());
        sd.addFileHandler(files.handler());
        sd.addDirectoryHandler(dirs.handler());
        sd.setUserAccount("admin", password);
        sd.start("", "", null);
        assertTrue(login.await(DxtWiFi.DEVICE_FOUND).obj instanceof WiFiSdDevice);
    }

    /**
     * Login arg1 0 means accepted; the refused case in reportsARefusedLogin gets 1. The scan
     * message carries the mounted root directory.
     */
    private FsDirectory ready(File folder) throws Exception {
        connect(folder, "pw", "pw");
        assertEquals(0, login.await(DxtWiFi.LOGIN_RESULT).arg1);
        login.await(DxtWiFi.DEVICE_READY);
        return (FsDirectory) files.await(DxtWiFi.FILE_MSG_FILE_SCAN).obj;
    }

    /**
     * Leaves out names starting with a dot, so the lists compare only the names the tests created.
     */
    private static List<String> names(FsDirectory dir) {
        List<String> l = new ArrayList<>();
        for (FsDirectoryEntry e : dir)
            if (!e.getName().startsWith("."))
                l.add(e.getName());
        return l;
    }

    /** The names in the card's image, read apart from the app. */
    private List<String> imageNames() throws Exception {
        // Opens the image read-only and closes it in finally, so the check neither changes the
        // card nor leaves the file open.
        FileDisk disk = new FileDisk(card.image(), true);
        try {
            return names(FatFileSystem.read(disk, true).getRoot());
        } finally {
            disk.close();
        }
    }

    /**
     * Runs even after a failed assertion; closeDevice comes first so the app stops talking to the
     * card before the card goes away.
     */
    @After
    public void tearDown() {
        if (sd != null)
            sd.closeDevice(false);
        if (card != null)
            card.stop();
        looper.quit();
    }

    @Test
    public void connectsLogsInMountsAndListsTheRoot() throws Exception {
        // The card lists a 1000-byte a.jpg and a 188-byte clip.ts, one TS packet.
        FsDirectory root = ready(folder("a.jpg", "1000", "clip.ts", "188"));
        assertEquals(List.of("a.jpg", "clip.ts"), names(root));
        assertEquals(1000, root.getEntry("a.jpg").getFile().getLength());
        assertEquals("FAT32", sd.getFatType());
        // 64L << 20 is 67,108,864 bytes; the free space must lie between 60 MiB and that, since
        // the FAT tables and the two files use some of it.
        assertEquals(64L << 20, sd.getCapacity());
        assertEquals("FW 1.16", sd.getFirmwareVersion());
        assertEquals("127.0.0.1", sd.getIP());
        long free = sd.getFreeSize();
        assertTrue(free > 60L << 20 && free < 64L << 20);
        assertEquals(free, sd.getFreeSpace());
        assertTrue(sd.getRootDirectoryReady());
    }

    @Test
    public void downloadsByteForByteWithProgressAndCancels() throws Exception {
        // Two files of 3 << 20 = 3,145,728 bytes each, large enough that a download reports
        // progress before it completes.
        File src = folder("big.bin", String.valueOf(3 << 20), "other.bin", String.valueOf(3 << 20));
        FsDirectory root = ready(src);
        FsDirectoryEntry entry = root.getEntry("big.bin");
        Recorder load = new Recorder();
        sd.loadFile(entry, load.handler(), 0);
        Message progress = load.await(DxtWiFi.FILE_MSG_LOADING_PROGRESS);
        // A progress value strictly between 0 and the length proves at least one partial report
        // arrived before completion.
        assertTrue(progress.arg1 > 0 && progress.arg1 < 3 << 20);
        load.await(DxtWiFi.FILE_MSG_LOADING_COMPLETE);
        // The app saves a download under WSD in external storage, adding a leading underscore to
        // the name.
        File local = new File(Environment.getExternalStorageDirectory(), "WSD/_big.bin");
        assertArrayEquals(Files.readAllBytes(new File(src, "big.bin").toPath()), Files.readAllBytes(local.toPath()));

        // another file: the first one's handler is unregistered only after its completion is sent
        FsDirectoryEntry other = root.getEntry("other.bin");
        final Recorder cancel = new Recorder();
        // Cancels from inside the first progress message, on the looper thread, and still records
        // every message so the error can be awaited.
        cancel.handler = new Handler(looper.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DxtWiFi.FILE_MSG_LOADING_PROGRESS)
                    sd.cancelFileLoading(other);
                cancel.queue.add(Message.obtain(msg));
            }
        };
        sd.loadFile(other, cancel.handler, 0);
        // A cancelled download ends with FILE_MSG_LOADING_ERROR carrying the string "Cancel".
        assertEquals("Cancel", cancel.await(DxtWiFi.FILE_MSG_LOADING_ERROR).obj);
        // Gives the loader time to remove the partial file before its absence is checked.
        Thread.sleep(200);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "WSD/_other.bin").exists());

        // a local file that can't be written ends the download with an error
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WSD/_other.bin/x").mkdirs());
        Recorder failed = new Recorder();
        sd.loadFile(other, failed.handler(), 0);
        // The failed write is reported with arg1 1001.
        assertEquals(1001, failed.await(DxtWiFi.FILE_MSG_LOADING_ERROR).arg1);
    }

    /** Four TS packets: PAT, PMT, and two video PES whose PTS are 10 s apart across 2^31. */
    private static byte[] ts(long firstPts) {
        // Each packet is 188 bytes of 0xFF with sync byte 0x47 first; byte 3 is 0x10, which in
        // MPEG-TS means payload only with no adaptation field.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[][] heads = {{0x40, 0x00}, {0x50, 0x00}, {0x41, 0x00}, {0x41, 0x00}};
        int[][] payloads = {
                {0, 0x00, 0xB0, 13, 0, 1, 0xC1, 0, 0, 0, 1, 0xF0, 0x00, 1, 2, 3, 4},
                {0, 0x02, 0xB0, 18, 0, 1, 0xC1, 0, 0, 0xE1, 0x00, 0xF0, 0, 0x1B, 0xE1, 0x00, 0xF0, 0, 1, 2, 3, 4}};
        for (int i = 0; i < 4; i++) {
            byte[] p = new byte[188];
            Arrays.fill(p, (byte) 0xFF);
            p[0] = 0x47;
            p[1] = (byte) heads[i][0];
            p[2] = (byte) heads[i][1];
            p[3] = 0x10;
            if (i < 2) {
                for (int j = 0; j < payloads[i].length; j++)
                    p[4 + j] = (byte) payloads[i][j];
            } else {
                // Packet 2 carries firstPts and packet 3 firstPts + 900000, which is 10 s at the
                // 90 kHz MPEG clock.
                long pts = firstPts + (i - 2) * 900000L;
                // The 33-bit PTS is packed as 3, 15 and 15 bits, each group followed by a marker
                // bit set to 1, with the leading 0x21 marking a PTS-only header.
                byte[] pes = {0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                        (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (((pts >> 14) & 0xFE) | 1),
                        (byte) (pts >> 7), (byte) (((pts << 1) & 0xFE) | 1), 0, 0, 0, 1, 0x65};
                System.arraycopy(pes, 0, p, 4, pes.length);
            }
            out.write(p, 0, 188);
        }
        return out.toByteArray();
    }

    @Test
    public void readsTheTsPlayTimeFromItsPts() throws Exception {
        File src = tmp.newFolder();
        // The first PTS is 2^31 − 450000 = 2,147,033,648 and the second 2,147,933,648, so a reader
        // that treats PTS as a signed 32-bit value would get the wrong duration.
        Files.write(new File(src, "clip.ts").toPath(), ts((1L << 31) - 450000));
        FsDirectory root = ready(src);
        // 752 bytes is the file's four packets of 188.
        UdriverFileInfo info = new UdriverFileInfo("clip.ts", "/clip.ts", 752, 0);
        sd.loadTsPlayTime_Thumbnail(root.getEntry("clip.ts"), info);
        // (2,147,933,648 − 2,147,033,648) / 90,000 = 10 s.
        assertEquals(10, ((UdriverFileInfo) files.await(DxtWiFi.FILE_MSG_TS_FILE_PLAY_TIME).obj).getFilePlayTime());
        // on the phone, with the last PTS more than 500 packets before the end
        File local = new File(src, "local.ts");
        Files.write(local.toPath(), ts((1L << 31) - 450000));
        // An MPEG-TS null packet: sync byte and PID 0x1FFF, with an all-zero body.
        byte[] nul = new byte[188];
        nul[0] = 0x47;
        nul[1] = 0x1F;
        nul[2] = (byte) 0xFF;
        // Appends 600 null packets, leaving the last PTS 600 packets before the end of the
        // 604-packet file.
        for (int i = 0; i < 600; i++)
            Files.write(local.toPath(), nul, java.nio.file.StandardOpenOption.APPEND);
        assertEquals(10, DxtWiFi.getLocalTsTimeThumbnail(local).playTime);
    }

    /**
     * Every TS job ends and lets the next one run: after an empty file or a failed thumbnail, and
     * for a file with PTS and DTS, one without video, one without PTS, and one past 2 GB.
     */
    @Test
    public void everyTsJobEndsWithAPlayTime() throws Exception {
        File src = tmp.newFolder();
        byte[] noPts = ts(0), dts = ts((1L << 31) - 450000);
        // Byte 11 of packets 2 and 3 is payload offset 4 plus 7, the PES flags byte; zeroing it
        // clears the PTS flag.
        noPts[2 * 188 + 11] = noPts[3 * 188 + 11] = 0;
        // Visits the PES start in packets 2 and 3 of the file.
        for (int p = 2 * 188 + 4; p < dts.length; p += 188) {
            // PTS and DTS (the same value), 10 s apart across 2^31
            dts[p + 7] = (byte) 0xC0;
            // Header data length 10 holds two 5-byte time stamps.
            dts[p + 8] = 10;
            // Copies the 5 PTS bytes into the DTS slot that follows them, so both stamps hold the
            // same value.
            System.arraycopy(dts, p + 9, dts, p + 14, 5);
        }
        Files.write(new File(src, "c.ts").toPath(), dts);
        Files.write(new File(src, "e.ts").toPath(), new byte[0]);
        // Only the first two packets remain, so the file has no video PES and its play time is 0.
        Files.write(new File(src, "a.ts").toPath(), Arrays.copyOf(ts(0), 2 * 188));
        Files.write(new File(src, "b.ts").toPath(), noPts);
        FsDirectory root = ready(src);
        // 188 × 16,000,000 = 3,008,000,000 bytes, past 2^31, so offsets into this file need long
        // arithmetic.
        long len = 188L * 16_000_000;
        // tail is the last packet of ts(54,000,000), whose PTS is 54,900,000; with the head's
        // first PTS at 0 that gives 54,900,000 / 90,000 = 610 s.
        byte[] head = ts(0), tail = Arrays.copyOfRange(ts(90000L * 600), 3 * 188, 4 * 188);
        // getLength returns len, and every other call is answered as read(offset, buffer), filling
        // the buffer from that offset without any real data behind it.
        FsFile big = (FsFile) Proxy.newProxyInstance(FsFile.class.getClassLoader(), new Class<?>[]{FsFile.class}, (p, m, a) -> {
            if (m.getName().equals("getLength"))
                return len;
            ByteBuffer b = (ByteBuffer) a[1];
            // The first four packets come from head and the last from tail; every other byte is
            // 0x47 on a packet boundary and 0xFF otherwise.
            for (long pos = (Long) a[0]; b.hasRemaining(); pos++)
                b.put(pos < head.length ? head[(int) pos] : pos >= len - 188 ? tail[(int) (pos - len + 188)] : (byte) (pos % 188 == 0 ? 0x47 : 0xFF));
            return null;
        });
        // getFile returns the proxy file, and every other method, getName included, returns null.
        FsDirectoryEntry bigEntry = (FsDirectoryEntry) Proxy.newProxyInstance(FsFile.class.getClassLoader(),
                new Class<?>[]{FsDirectoryEntry.class}, (p, m, a) -> m.getName().equals("getFile") ? big : null);
        // The jobs are queued in this order, so the empty e.ts and the video-less a.ts run before
        // the jobs that must still finish.
        for (String name : new String[]{"c.ts", "e.ts", "a.ts", "b.ts"})
            sd.loadTsPlayTime_Thumbnail(root.getEntry(name), new UdriverFileInfo(name, "/" + name, 0, 0));
        sd.loadTsPlayTime_Thumbnail(bigEntry, new UdriverFileInfo("big.ts", "/big.ts", len, 0));
        Map<String, Integer> times = new HashMap<>();
        // Four play-time messages are taken in whatever order they come; e.ts is not among the
        // expected names.
        for (int i = 0; i < 4; i++) {
            UdriverFileInfo info = (UdriverFileInfo) files.await(DxtWiFi.FILE_MSG_TS_FILE_PLAY_TIME).obj;
            times.put(info.getFileName(), info.getFilePlayTime());
        }
        assertEquals(Map.of("c.ts", 10, "a.ts", 0, "b.ts", 0, "big.ts", 610), times);
    }

    /** A card path without its leading slash names the file in its folder. */
    @Test
    public void resolvesARelativeCardPath() throws Exception {
        File src = folder("b.mp4", "10");
        assertTrue(new File(src, "DCIM").mkdir());
        Files.write(new File(src, "DCIM/b.mp4").toPath(), new byte[20]);
        ready(src);
        // The root also holds a 10-byte b.mp4, so a length of 20 shows the relative path was
        // resolved inside DCIM.
        assertEquals(20, sd.fileToFsEntry(new UdriverFileInfo("b.mp4", "DCIM/b.mp4", 20, 0)).getFile().getLength());
    }

    @Test
    public void makesImageThumbnails() throws Exception {
        File src = tmp.newFolder();
        // An all-black 160 × 120 image saved as JPEG.
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", new File(src, "pic.jpg"));
        FsDirectory root = ready(src);
        sd.loadThumb(root.getEntry("pic.jpg"));
        // The thumbnail message carries a map holding the entry under "file" and the Bitmap under
        // "image".
        Map<?, ?> thumb = (Map<?, ?>) dirs.await(DxtWiFi.DIRECTORY_MSG_THUMBNAIL).obj;
        assertEquals("pic.jpg", ((FsDirectoryEntry) thumb.get("file")).getName());
        assertTrue(((Bitmap) thumb.get("image")).getWidth() <= 160);
    }

    /** An MP4 streams when its moov box comes before mdat. */
    @Test
    public void tellsWhichVideosStream() throws Exception {
        File src = tmp.newFolder();
        // Each box is header only: a 4-byte size of 8 followed by its 4-byte type.
        byte[] ftyp = {0, 0, 0, 8, 'f', 't', 'y', 'p'}, moov = {0, 0, 0, 8, 'm', 'o', 'o', 'v'}, mdat = {0, 0, 0, 8, 'm', 'd', 'a', 't'};
        Files.write(new File(src, "fast.mp4").toPath(), concat(ftyp, moov, mdat));
        Files.write(new File(src, "slow.mp4").toPath(), concat(ftyp, mdat, moov));
        FsDirectory root = ready(src);
        for (String name : new String[]{"fast.mp4", "slow.mp4"}) {
            sd.checkVideoStreamability(root.getEntry(name));
            Message m = files.await(DxtWiFi.FILE_MSG_VIDEO_STREAMING_CAPABILITY);
            assertEquals(name, ((FsDirectoryEntry) m.obj).getName());
            // arg1 is 1 when the file can stream, meaning moov comes before mdat, and 0 otherwise.
            assertEquals(name.equals("fast.mp4") ? 1 : 0, m.arg1);
        }
    }

    /**
     * Joins the arrays in order into one array.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    @Test
    public void deletesAFile() throws Exception {
        FsDirectory root = ready(folder("a.mp4", "5000", "b.mp4", "7000"));
        Recorder delete = new Recorder();
        sd.setdeleteHandler(delete.handler());
        sd.deleteFile(root.getEntry("a.mp4"));
        // The delete handler reports completion with what 1, after which the image must hold only
        // b.mp4.
        delete.await(1);
        assertEquals(List.of("b.mp4"), imageNames());
    }

    @Test
    public void formatsTheCardThenListsItEmpty() throws Exception {
        ready(folder("a.mp4", "5000"));
        Recorder format = new Recorder();
        sd.setFormatHandler(format.handler());
        // the camera holds the card: not ready, and nothing is written
        card.usbOn = true;
        sd.formatSDCard();
        // While the camera holds the card, the format handler gets what 0 and nothing more within
        // a second.
        format.await(0);
        assertNull(format.queue.poll(1, TimeUnit.SECONDS));
        assertEquals(List.of("a.mp4"), imageNames());
        card.usbOn = false;
        sd.formatSDCard();
        Message m;
        // Reads what 1 messages until arg1 reaches arg2 with arg2 nonzero; for example (40, 100)
        // keeps waiting, while (100, 100) ends the loop.
        do {
            m = format.await(1);
        } while (m.arg1 < m.arg2 || m.arg2 == 0);
        // After formatting the app mounts the card again and sends a new scan of an empty root.
        login.await(DxtWiFi.DEVICE_READY);
        assertEquals(List.of(), names((FsDirectory) files.await(DxtWiFi.FILE_MSG_FILE_SCAN).obj));
        assertEquals(List.of(), imageNames());

        // the card goes away once formatting has started: status 2 ends it
        format.handler = new Handler(looper.getLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                if (msg.what == 1)
                    card.stop();
                format.queue.add(Message.obtain(msg));
                return true;
            }
        };
        // The hooked handler must be registered again, because replacing the Recorder's field
        // alone doesn't reach the app.
        sd.setFormatHandler(format.handler);
        sd.formatSDCard();
        format.await(2);
    }

    @Test
    public void addsADirectoryAndAFileWritesDataAndReportsADuplicate() throws Exception {
        FsDirectory root = ready(folder("a.mp4", "100"));
        // The upload's source lives outside the card folder, so the app copies it onto the card.
        File up = new File(tmp.getRoot(), "up.bin");
        byte[] data = new byte[70000];
        new Random(5).nextBytes(data);
        Files.write(up.toPath(), data);
        assertNotNull(sd.addDirectory(root, "DCIM"));
        FsDirectoryEntry added = sd.addFile(root, "up.bin", up);
        assertEquals(List.of("a.mp4", "DCIM", "up.bin"), imageNames());
        byte[] tail = {1, 2, 3};
        // Writes at offset 70,000, the end of the file, so the three bytes are appended.
        sd.WriteDataToFile(added.getFile(), data.length, ByteBuffer.wrap(tail));
        dirs.await(DxtWiFi.DIRECTORY_MSG_WRITE_FILE_DONE);
        // Writes out the app's pending changes so that the image read below sees the appended
        // bytes.
        sd.flush();
        data = Arrays.copyOf(data, data.length + 3);
        System.arraycopy(tail, 0, data, data.length - 3, 3);
        FileDisk disk = new FileDisk(card.image(), true);
        ByteBuffer b = ByteBuffer.allocate(data.length);
        FatFileSystem.read(disk, true).getRoot().getEntry("up.bin").getFile().read(0, b);
        disk.close();
        assertArrayEquals(data, b.array());

        // A name that already exists makes addFile return null and report the error through the
        // login handler.
        assertNull(sd.addFile(root, "a.mp4", up));
        assertEquals("duplicate file", login.await(DxtWiFi.DEVICE_ERROR).obj);
    }

    @Test
    public void readsAndSetsTheWiFiInfo() throws Exception {
        ready(folder());
        Recorder info = new Recorder();
        sd.setInfoHandler(info.handler());
        sd.getWifiInfo();
        // The card's network name before any change.
        assertEquals("WSD-CARD", ((WiFiInfo) info.await(DxtWiFi.INFO_MSG_READY).obj).getSsid());
        sd.updateWiFiInfo(new WiFiInfo("Car", "secret99", 11));
        assertEquals("Car", ((WiFiInfo) info.await(DxtWiFi.INFO_MSG_READY).obj).getSsid());
        // The channel given to the app must reach the card.
        assertEquals(11, card.channel);
        // After the switch, isAPMode reports false.
        sd.SwapWiFiOPMode(true, 0);
        info.await(DxtWiFi.OP_MODE_CHANGED);
        assertFalse(sd.isAPMode());
    }

    @Test
    public void reportsTheCardLostAfterFiveUnansweredPolls() throws Exception {
        ready(folder());
        Recorder dev = new Recorder();
        sd.addDevHandler(dev.handler());
        card.stop();
        // The device handler reports the lost card with what 1, which must arrive within await's
        // 20 s.
        dev.await(1);
    }

    @Test
    public void reportsARefusedLogin() throws Exception {
        connect(folder(), "pw", "wrong");
        assertEquals(1, login.await(DxtWiFi.LOGIN_RESULT).arg1);
        // After a refusal no further login message, such as DEVICE_READY, may come within 1.5 s.
        assertNull(login.queue.poll(1500, TimeUnit.MILLISECONDS));
        assertFalse(sd.getRootDirectoryReady());
    }
}
