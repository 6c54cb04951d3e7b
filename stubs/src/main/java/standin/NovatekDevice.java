// Stand-in for a Novatek dashcam (models C1/D1) on its Wi-Fi: answers /?custom=1&cmd=N[&par=P][&str=S]
// in the device's XML, lists the files of a folder (cmd 3015) and serves or deletes them under
// /CARDV/MOVIE/NAME (?del=1). Files in sub-folders are listed with the sub-folder in FPATH.
// Every setting sent with par or str is kept and reported by cmd 3014.
// Run: java -cp target/classes standin.NovatekDevice FOLDER [PORT]
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class NovatekDevice extends HttpDevice {
    private NovatekDevice(File folder, String host, int port) throws IOException {
        super(folder, host, port);
    }

    public static NovatekDevice start(File folder) throws IOException {
        return new NovatekDevice(folder, "127.0.0.1", 80);
    }

    public static void main(String[] args) throws IOException {
        new NovatekDevice(new File(args[0]), "127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }

    @Override
    void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/CARDV/MOVIE/")) {
            File file = new File(folder, path.substring("/CARDV/MOVIE/".length()));
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else if ("1".equals(q.get("del"))) {
                send(ex, 200, "text/xml", function("4003", file.delete() ? "0" : "-1", null));
            } else {
                sendVideo(ex, file);
            }
        } else if (q.get("cmd") != null) {
            send(ex, 200, "text/xml", command(q.get("cmd"), q.containsKey("par") ? q.get("par") : q.get("str")));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes());
        }
    }

    private byte[] command(String cmd, String value) {
        if (value != null) settings.put(cmd, value);
        if ("3015".equals(cmd)) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
            listFiles(folder, "", xml);
            return xml.append("</LIST>\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        if ("3024".equals(cmd)) { // SD card: 1 when the folder is there
            return function(cmd, "0", folder.isDirectory() ? "1" : "0");
        }
        if ("3014".equals(cmd)) { // every setting: Cmd and Status in pairs
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
            synchronized (settings) {
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    xml.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
                }
            }
            return xml.append("</Function>\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        // Any other command, 4003 among them, gets status 0 and changes nothing, whereas a Novatek
        // camera given cmd 4003 with str set to a file's path deletes that file; here a file is
        // deleted only by ?del=1 on its /CARDV/MOVIE/ path.
        return function(cmd, "0", null);
    }

    private void listFiles(File dir, String sub, StringBuilder xml) {
        File[] files = dir.listFiles();
        if (files == null) return;
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (File f : files) {
            if (f.isDirectory()) {
                listFiles(f, sub + f.getName() + "\\", xml);
                continue;
            }
            xml.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n")
                    .append("<FPATH>A:\\CARDV\\MOVIE\\").append(sub).append(f.getName()).append("</FPATH>\n")
                    .append("<SIZE>").append(f.length()).append("</SIZE>\n")
                    .append("<TIMECODE>").append(f.lastModified() / 1000).append("</TIMECODE>\n")
                    .append("<TIME>").append(time.format(new Date(f.lastModified()))).append("</TIME>\n")
                    .append("<ATTR>").append(f.canWrite() ? 32 : 33).append("</ATTR>\n")
                    .append("</File></ALLFile>\n");
        }
    }

    private static byte[] function(String cmd, String status, String value) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + (value == null ? "" : "<Value>" + value + "</Value>\n") + "</Function>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

}
