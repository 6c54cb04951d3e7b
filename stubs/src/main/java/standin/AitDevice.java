// Stand-in for an AIT dashcam (models D2/C5/C6) on its Wi-Fi. /cgi-bin/Config.cgi: action=set
// (Playback enter/exit/heartbeat, TimeSettings, ... kept in settings), action=del (property is the
// file's path, '/' or '$' as separator), property=DCIM paging (action=dir lists FOLDER/Normal/F,
// action=reardir FOLDER/Normal/R, newest first, from/count). The files are served under
// /SD/Normal/..., and /thumb/.../NAME answers a JPEG thumbnail for an existing file.
// Run: java -cp target/classes standin.AitDevice FOLDER [PORT]
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

public class AitDevice extends HttpDevice {
    private AitDevice(File folder, String host, int port) throws IOException {
        super(folder, host, port);
    }

    public static AitDevice start(File folder) throws IOException {
        return new AitDevice(folder, "127.0.0.1", 80);
    }

    public static void main(String[] args) throws IOException {
        new AitDevice(new File(args[0]), "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }

    @Override
    void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/cgi-bin/Config.cgi")) {
            config(ex, q);
        } else if (path.startsWith("/thumb/")) {
            File file = file(path.substring("/thumb".length()));
            if (file == null) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else {
                send(ex, 200, "image/jpeg", thumbnail(file));
            }
        } else if (path.startsWith("/SD/") && file(path) != null) {
            sendVideo(ex, file(path));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes());
        }
    }

    private void config(HttpExchange ex, Map<String, String> q) throws IOException {
        String action = q.get("action");
        String property = q.get("property");
        if ("set".equals(action) && property != null) {
            settings.put(property, q.get("value"));
            send(ex, 200, "text/plain", "0\nOK\n".getBytes());
        } else if ("del".equals(action) && property != null) {
            File file = file(property.replace('$', '/'));
            if (file != null && file.delete()) {
                send(ex, 200, "text/plain", "0\nOK\n".getBytes());
            } else {
                send(ex, 404, "text/plain", "723\nERROR\n".getBytes());
            }
        } else if ("DCIM".equals(property)) {
            send(ex, 200, "text/xml", list("reardir".equals(action) ? "R" : "F",
                    parse(q.get("from"), 0), parse(q.get("count"), 18), q.containsKey("backward")));
        } else {
            send(ex, 400, "text/plain", "703\nERROR\n".getBytes());
        }
    }

    private byte[] list(String side, int from, int count, boolean backward) {
        File[] files = new File(folder, "Normal/" + side).listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile();
            }
        });
        if (files == null) files = new File[0];
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() != b.lastModified()
                        ? Long.compare(a.lastModified(), b.lastModified()) : a.getName().compareTo(b.getName());
            }
        });
        if (backward) Collections.reverse(Arrays.asList(files));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        int amount = 0;
        for (int i = from; i < files.length && amount < count; i++, amount++) {
            File f = files[i];
            String name = f.getName();
            xml.append("<file>\n<name>/SD/Normal/").append(side).append('/').append(name).append("</name>\n")
                    .append("<format>").append(name.substring(name.lastIndexOf('.') + 1).toLowerCase()).append("</format>\n")
                    .append("<size>").append(f.length()).append("</size>\n")
                    .append("<attr>").append(f.canWrite() ? "RW" : "RO").append("</attr>\n")
                    .append("<time>").append(time.format(new Date(f.lastModified()))).append("</time>\n</file>\n");
        }
        return xml.append("<amount>").append(amount).append("</amount>\n</DCIM>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The file at a device path (/SD/Normal/F/NAME, or Normal/F/NAME), or null. */
    private File file(String devicePath) throws IOException {
        int sd = devicePath.indexOf("/SD/");
        String rel = sd >= 0 ? devicePath.substring(sd + 4) : devicePath;
        File file = new File(folder, rel);
        return file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath()) ? file : null;
    }

    /** A small JPEG for the file: one colour taken from its name, with its size as a bar. */
    private static byte[] thumbnail(File file) throws IOException {
        // Unlike the dashcam's thumbnail, this picture shows nothing of the recording. It is a
        // flat colour made from the file name's hash, with a white bar along the bottom whose
        // width is the file size in KiB, capped at 160 pixels.
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(file.getName().hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.fillRect(0, 84, (int) Math.min(160, file.length() / 1024), 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return otherwise;
        }
    }

}
