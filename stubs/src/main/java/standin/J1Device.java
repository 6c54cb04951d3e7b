// Stand-in for the Jieli J1 dashcam (a device that can't be had): control link, HTTP 8080, covers on 2226.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * A J1 dashcam serving a folder as its SD card: videos (.mp4/.mov) of the front camera in the
 * folder, of the rear camera in folder/rear; a video's cover is the JPEG of the same name beside
 * it. Control link on port 3333 (the line protocol of the SDK stand-in
 * com.jieli.lib.dv.control.DeviceClient): access, record on/off, SD status, media list, covers,
 * delete. HTTP on 8080 serves the media lists (JSON) and the files; covers go out on 2226.
 * Run: java -cp target/classes standin.J1Device <folder>
 */
public class J1Device {
    public static final int CONTROL_PORT = 3333, HTTP_PORT = 8080, COVER_PORT = 2226;
    public static final String FRONT_LIST = "DCIM/front_list.json", REAR_LIST = "DCIM/rear_list.json";
    private final File folder;
    private final ServerSocket control;
    private final ServerSocket covers;
    private final HttpServer http;
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<>();
    private final List<String> coverQueue = new CopyOnWriteArrayList<>();
    /** Every request received, as "TOPIC query". */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public volatile boolean recording = true;
    private volatile boolean sdOnline = true;

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "."));
        System.out.println("J1 device on 127.0.0.1:" + CONTROL_PORT + ", HTTP " + HTTP_PORT + ", covers " + COVER_PORT);
    }

    public static J1Device start(File folder) throws IOException {
        return new J1Device(folder);
    }

    private J1Device(File folder) throws IOException {
        this.folder = folder;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        control = new ServerSocket();
        control.setReuseAddress(true);
        control.bind(new InetSocketAddress(local, CONTROL_PORT));
        covers = new ServerSocket();
        covers.setReuseAddress(true);
        covers.bind(new InetSocketAddress(local, COVER_PORT));
        http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        loop(control, true);
        loop(covers, false);
    }

    public void stop() {
        http.stop(0);
        try {
            control.close();
            covers.close();
        } catch (IOException ignored) {
        }
        for (PrintWriter w : clients) w.close();
    }

    /** Takes the SD card out or puts it back; connected clients get SD_STATUS. */
    public void setSdOnline(boolean online) {
        sdOnline = online;
        for (PrintWriter w : clients) notify(w, "SD_STATUS", 0, "online=" + (online ? 1 : 0));
    }

    private void loop(ServerSocket server, boolean isControl) {
        Thread t = new Thread() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                try (Socket c = s) {
                                    if (isControl) talk(c); else sendCovers(c);
                                } catch (IOException ignored) {
                                }
                            }
                        }.start();
                    } catch (IOException ignored) {
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private void talk(Socket s) throws IOException {
        PrintWriter w = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        clients.add(w);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] p = line.split(" ", 3);
                String query = p.length > 2 ? p[2] : "";
                received.add(p[1] + " " + query);
                int code = handle(w, p[1], query);
                synchronized (w) {
                    w.println("R " + p[0] + " " + code);
                }
            }
        } finally {
            clients.remove(w);
        }
    }

    private int handle(PrintWriter w, String topic, String query) {
        List<String> paths = values(query, "path");
        switch (topic) {
            case "APP_ACCESS":
                notify(w, "VIDEO_CTRL", 0, "status=" + (recording ? 1 : 0));
                notify(w, "SD_STATUS", 0, "online=" + (sdOnline ? 1 : 0));
                notify(w, "APP_ACCESS", 0, "uuid=" + UUID.nameUUIDFromBytes(folder.getAbsolutePath().getBytes(StandardCharsets.UTF_8)));
                return 1;
            case "VIDEO_CTRL":
                if (!sdOnline) {
                    notify(w, "VIDEO_CTRL", 2, "");
                    return 1;
                }
                recording = values(query, "status").contains("1");
                for (PrintWriter c : clients) notify(c, "VIDEO_CTRL", 0, "status=" + (recording ? 1 : 0));
                return 1;
            case "MEDIA_FILES_LIST":
                boolean rear = values(query, "type").contains("2");
                boolean none = !sdOnline || videos(rear).isEmpty();
                notify(w, rear ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", 0,
                        "type=" + (none ? 0 : 1) + "&path=" + enc(rear ? REAR_LIST : FRONT_LIST));
                return 1;
            case "MULTI_COVER_FIGURE":
                coverQueue.clear();
                coverQueue.addAll(paths);
                notify(w, "MULTI_COVER_FIGURE", 0, "status=0");
                return 1;
            case "FILES_DELETE":
                for (String path : paths) {
                    File f = new File(folder, path);
                    if (sdOnline && f.isFile() && f.delete()) {
                        cover(f).delete();
                        notify(w, "FILES_DELETE", 0, "path=" + enc(path));
                    } else {
                        notify(w, "FILES_DELETE", 1, "path=" + enc(path));
                    }
                }
                return 1;
            default:
                return -1;
        }
    }

    private void notify(PrintWriter w, String topic, int error, String query) {
        synchronized (w) {
            w.println("N " + topic + " " + error + " " + query);
        }
    }

    /** Sends the cover of each queued video: path (UTF), width, height, length, JPEG bytes. */
    private void sendCovers(Socket s) throws IOException {
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        List<String> queue = new ArrayList<>(coverQueue);
        coverQueue.clear();
        for (String path : queue) {
            File jpg = cover(new File(folder, path));
            BufferedImage img = jpg.isFile() ? ImageIO.read(jpg) : null;
            if (img == null) continue;
            byte[] bytes = Files.readAllBytes(jpg.toPath());
            out.writeUTF(path);
            out.writeInt(img.getWidth());
            out.writeInt(img.getHeight());
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        out.flush();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").substring(1);
        byte[] body = null;
        File f = new File(folder, path);
        if (path.equals(FRONT_LIST) || path.equals(REAR_LIST)) {
            body = list(path.equals(REAR_LIST)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
        } else if (sdOnline && f.isFile()) {
            ex.sendResponseHeaders(200, f.length());
            try (OutputStream os = ex.getResponseBody()) {
                Files.copy(f.toPath(), os);
            }
            return;
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (body != null) os.write(body);
        }
    }

    /** The media list: path, name, size, create_time (yyyyMMddHHmmss) and duration (s) per video. */
    private String list(boolean rear) throws IOException {
        StringBuilder sb = new StringBuilder("{\"file_list\":[");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        for (File v : videos(rear)) {
            long[] meta = movieHeader(v);
            long created = meta != null && meta[0] > 0 ? (meta[0] - 2082844800L) * 1000 : v.lastModified();
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append("{\"path\":\"").append(rear ? "rear/" : "").append(v.getName())
                    .append("\",\"name\":\"").append(v.getName())
                    .append("\",\"size\":").append(v.length())
                    .append(",\"create_time\":\"").append(fmt.format(new Date(created)))
                    .append("\",\"duration\":").append(meta == null ? 0 : meta[1]).append('}');
        }
        return sb.append("]}").toString();
    }

    private List<File> videos(boolean rear) {
        List<File> list = new ArrayList<>();
        File[] files = (rear ? new File(folder, "rear") : folder).listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName().toLowerCase();
                if (f.isFile() && (n.endsWith(".mp4") || n.endsWith(".mov"))) list.add(f);
            }
        }
        return list;
    }

    private static File cover(File video) {
        String n = video.getName();
        int dot = n.lastIndexOf('.');
        return new File(video.getParentFile(), (dot > 0 ? n.substring(0, dot) : n) + ".jpg");
    }

    /** Creation time (s since 1904) and duration (s) from the movie header box, or null. */
    private static long[] movieHeader(File f) throws IOException {
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            return movieHeader(r, 0, r.length());
        }
    }

    private static long[] movieHeader(RandomAccessFile r, long pos, long end) throws IOException {
        while (pos + 8 <= end) {
            r.seek(pos);
            long size = r.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            r.readFully(type);
            String box = new String(type, StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = r.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) return null;
            if (box.equals("moov")) return movieHeader(r, pos + header, pos + size);
            if (box.equals("mvhd")) {
                boolean v1 = r.read() == 1;
                r.skipBytes(3);
                long created = v1 ? r.readLong() : r.readInt() & 0xffffffffL;
                r.skipBytes(v1 ? 8 : 4);
                long scale = r.readInt() & 0xffffffffL;
                long duration = v1 ? r.readLong() : r.readInt() & 0xffffffffL;
                return new long[]{created, scale == 0 ? 0 : duration / scale};
            }
            pos += size;
        }
        return null;
    }

    private static List<String> values(String query, String key) {
        List<String> list = new ArrayList<>();
        for (String kv : query.split("&")) {
            if (kv.startsWith(key + "=")) {
                try {
                    list.add(URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        return list;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
