// Stand-in for the B1 Wi-Fi SD card: a UDP program on 127.0.0.1:28001 that answers searches,
// logins, polls, status requests (heartbeats) and Wi-Fi settings, and serves and writes the
// sectors of a 64 MB FAT32 image that it builds from a folder at start (fat32-lib formats it and
// copies the folder in). Without a folder the card is blank (unformatted). Packets: "WS", a
// 16-bit command, a 32-bit sequence number, then the fields (see unnamed.PacketHelper).
package standin;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsDirectoryEntry;
import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.fat.FatType;
import de.waldheinz.fs.fat.SuperFloppyFormatter;
import de.waldheinz.fs.util.FileDisk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The constructor sets a temporary image file to 64 MB, and when a folder is given it formats the
 * image and copies the folder tree in. It then binds the UDP socket and starts run on a daemon
 * thread. run receives each datagram into a buffer of 16 sectors plus 64 bytes and passes it to
 * handle. handle checks the "WS" prefix, reads the command and sequence number, and answers
 * through send, which frames every reply with the same header and the caller's sequence number.
 * Sector reads and writes need a sender address that has logged in with the password and a range
 * that fits in the image. They lock on the image file and are answered by report as command 32,
 * which carries the original command, a status byte and any sector data, as are logins. The Wi-Fi
 * fields and usbOn are volatile so that other threads see the values the app last set.
 */
public class WiFiSdCard implements Runnable {
    public static final int PORT = 28001;
    private static final int SECTOR = 512;
    private static final long SIZE = 64L << 20;
    private final DatagramSocket socket;
    private final File imageFile;
    private final RandomAccessFile image;
    private final String password;
    private final Set<SocketAddress> loggedIn = ConcurrentHashMap.newKeySet();
    /** The card's Wi-Fi settings and state, as the app last set them. */
    public volatile String ssid = "WSD-CARD";
    public volatile String wifiPassword = "12345678";
    public volatile int channel = 6;
    public volatile boolean apMode = true;
    /** The camera holds the card (its USB side); the Wi-Fi side is not ready meanwhile. */
    public volatile boolean usbOn;
    private volatile long lastWriteTime;
    private volatile int writeCount;

    private interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    private WiFiSdCard(File folder, String password) throws IOException {
        this.password = password == null ? "" : password;
        imageFile = File.createTempFile("wsd", ".img");
        imageFile.deleteOnExit();
        image = new RandomAccessFile(imageFile, "rw");
        image.setLength(SIZE);
        if (folder != null) {
            FileDisk disk = new FileDisk(imageFile, false);
            FatFileSystem fs = SuperFloppyFormatter.get(disk).setFatType(FatType.FAT32).setVolumeLabel("WSD").format();
            copy(folder, fs.getRoot());
            fs.close();
            disk.close();
        }
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
        Thread t = new Thread(this, "WiFiSdCard");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the card with the files of folder (null: unformatted) and a login password. */
    public static WiFiSdCard start(File folder, String password) throws IOException {
        return new WiFiSdCard(folder, password);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        start(args.length > 0 ? new File(args[0]) : null, args.length > 1 ? args[1] : "");
        System.out.println("Wi-Fi SD card on udp 127.0.0.1:" + PORT);
        Thread.sleep(Long.MAX_VALUE);
    }

    private static void copy(File folder, FsDirectory dir) throws IOException {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory()) {
                copy(f, dir.addDirectory(f.getName()).getDirectory());
            } else {
                FsDirectoryEntry e = dir.addFile(f.getName());
                e.getFile().write(0, ByteBuffer.wrap(Files.readAllBytes(f.toPath())));
                e.setLastModified(f.lastModified());
            }
        }
    }

    /** The card's image file (a FAT32 file system when formatted). */
    public File image() {
        return imageFile;
    }

    public void stop() {
        socket.close();
        try {
            image.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        byte[] buf = new byte[16 * SECTOR + 64];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
                handle(p);
            } catch (IOException e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    private void handle(DatagramPacket p) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
        if (in.readByte() != 'W' || in.readByte() != 'S')
            return;
        int cmd = in.readUnsignedShort();
        final int seq = in.readInt();
        SocketAddress from = p.getSocketAddress();
        boolean logged = loggedIn.contains(from);
        switch (cmd) {
            case 1: // search
                send(from, 1, seq, new Body() {
                    @Override
                    public void write(DataOutputStream o) throws IOException {
                        o.writeUTF("WSD-B1");
                        o.writeUTF("FW 1.16");
                        o.writeUTF("1");
                        o.writeUTF("02:00:00:00:00:01");
                        o.writeLong(SIZE / SECTOR);
                        o.writeInt(apMode ? 1 : 0);
                    }
                });
                break;
            case 2: { // login
                in.readUTF();
                boolean ok = password.equals(in.readUTF());
                if (ok)
                    loggedIn.add(from);
                report(from, seq, cmd, ok ? 0 : 1, null);
                break;
            }
            case 3: { // read sectors
                long lba = in.readLong();
                int count = in.readInt();
                byte[] data = new byte[count * SECTOR];
                boolean ok = logged && lba >= 0 && (lba + count) * SECTOR <= SIZE;
                if (ok) {
                    synchronized (image) {
                        image.seek(lba * SECTOR);
                        image.readFully(data);
                    }
                }
                report(from, seq, cmd, ok ? 1 : 0, ok ? data : null);
                break;
            }
            case 6: { // write sectors
                long lba = in.readLong();
                int count = in.readInt();
                byte[] data = new byte[count * SECTOR];
                in.readFully(data);
                boolean ok = logged && lba >= 0 && (lba + count) * SECTOR <= SIZE;
                if (ok) {
                    synchronized (image) {
                        image.seek(lba * SECTOR);
                        image.write(data);
                    }
                    writeCount++;
                    lastWriteTime = System.currentTimeMillis();
                }
                report(from, seq, cmd, ok ? 1 : 0, null);
                break;
            }
            case 4: // status
                send(from, 4, seq, new Body() {
                    @Override
                    public void write(DataOutputStream o) throws IOException {
                        o.writeBoolean(!usbOn);
                        o.writeInt(writeCount);
                    }
                });
                break;
            case 7: // write time origin
                lastWriteTime = in.readInt() * 1000L;
                break;
            case 8:
                usbOn = in.readBoolean();
                break;
            case 9: // poll
                send(from, 9, seq, new Body() {
                    @Override
                    public void write(DataOutputStream o) throws IOException {
                        o.writeLong(lastWriteTime);
                        o.writeUTF("WSD-B1");
                    }
                });
                break;
            case 15: // Wi-Fi settings: set when given, answered always
                if (in.available() > 0) {
                    ssid = in.readUTF();
                    wifiPassword = in.readUTF();
                    channel = in.readInt();
                }
                send(from, 15, seq, new Body() {
                    @Override
                    public void write(DataOutputStream o) throws IOException {
                        o.writeUTF(ssid);
                        o.writeUTF(wifiPassword);
                        o.writeInt(channel);
                    }
                });
                break;
            case 48: // op mode: join a stored access point, or be one
                apMode = !in.readBoolean();
                send(from, 48, seq, new Body() {
                    @Override
                    public void write(DataOutputStream o) throws IOException {
                        o.writeBoolean(apMode);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void report(SocketAddress to, int seq, int type, int status, byte[] data) throws IOException {
        send(to, 32, seq, new Body() {
            @Override
            public void write(DataOutputStream o) throws IOException {
                o.writeShort(type);
                o.writeByte(status);
                if (data != null)
                    o.write(data);
            }
        });
    }

    private void send(SocketAddress to, int cmd, int seq, Body body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte('W');
        o.writeByte('S');
        o.writeShort(cmd);
        o.writeInt(seq);
        body.write(o);
        socket.send(new DatagramPacket(b.toByteArray(), b.size(), to));
    }
}
