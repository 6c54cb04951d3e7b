// Stand-in for the T7 dashcam: its JSON API on port 8083 and its resource upload on port 8085,
// plus the car-model catalogue server. Works on a folder:
//   <folder>/*.mp4 (names yyyy_MM_dd-HH_mm_ss.mp4) with <name>.jpg thumbnails: the recordings;
//     /api/capture_camera1 answers the newest recording's thumbnail as the camera's frame;
//   <folder>/preferences.json: seed of get_preference (array of {"id":N,"value":V,...}), kept
//     and changed in memory by set_preference;
//   <folder>/models.json and <folder>/models/<src>: the car-model catalogue and its files;
//   <folder>/upload/<file name>: where :8085/upload/res stores an uploaded file.
// Bodies posted to set_setting are kept in order (settings), and the API paths asked (requests).
// Run: java -cp target/classes standin.T7Device <folder>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The constructor reads the preference seed and starts both servers on fixed ports, and start is
 * the only way to build one. handleApi records each path and reads the body, then dispatches on
 * the path. The recordings list and the camera frame come from folder listings compared by name.
 * Preferences change through regex edits of the in-memory JSON text under the object's lock. Files
 * go through sendFile, which answers 404 for a missing file or a path containing "..".
 * handleUpload cuts the first named file out of a multipart body at the next boundary.
 */
public class T7Device {
    private final File folder;
    private final HttpServer api, upload;
    private String preferences;
    public final List<String> settings = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private T7Device(File folder) throws IOException {
        this.folder = folder;
        File seed = new File(folder, "preferences.json");
        preferences = seed.isFile() ? new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8) : "[]";
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 8083), 0);
        api.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleApi(ex);
            }
        });
        upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 8085), 0);
        upload.createContext("/upload/res", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                handleUpload(ex);
            }
        });
        api.start();
        upload.start();
    }

    public static T7Device start(File folder) throws IOException {
        return new T7Device(folder);
    }

    public void stop() {
        api.stop(0);
        upload.stop(0);
    }

    public synchronized String preferences() {
        return preferences;
    }

    private void handleApi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/api/get_dvr_list")) {
            send(ex, 200, dvrList());
        } else if (path.equals("/api/get_preference")) {
            send(ex, 200, preferences());
        } else if (path.equals("/api/set_preference")) {
            boolean ok = setPreference(body);
            send(ex, ok ? 200 : 400, "{\"result\":" + (ok ? 0 : -1) + "}");
        } else if (path.equals("/api/set_setting")) {
            settings.add(body.trim());
            send(ex, 200, "{\"result\":0}");
        } else if (path.equals("/api/capture_camera1")) {
            sendFile(ex, new File(folder, newestCover()));
        } else if (path.startsWith("/dvr/")) {
            sendFile(ex, new File(folder, path.substring(5)));
        } else if (path.equals("/web/models")) {
            sendFile(ex, new File(folder, "models.json"));
        } else if (path.startsWith("/models/")) {
            sendFile(ex, new File(folder, path.substring(1)));
        } else {
            send(ex, 404, "{}");
        }
    }

    private String dvrList() {
        String[] names = folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File d, String n) {
                return n.endsWith(".mp4");
            }
        });
        if (names == null || names.length == 0) {
            return "[]";
        }
        Arrays.sort(names, Collections.reverseOrder());
        StringBuilder sb = new StringBuilder("[{\"data\":[");
        for (int i = 0; i < names.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"file\":\"").append(names[i]).append("\"}");
        }
        return sb.append("]}]").toString();
    }

    /** The camera's frame: the cover (.jpg) of the newest recording, by name. */
    private String newestCover() {
        String newest = "";
        for (String name : folder.list()) {
            if (name.endsWith(".mp4") && name.compareTo(newest) > 0) {
                newest = name;
            }
        }
        return newest.replace(".mp4", ".jpg");
    }

    /** {"id":N,"value":V}: V replaces the value of entry N; a bare word is kept as a string. */
    private synchronized boolean setPreference(String body) {
        Matcher m = Pattern.compile("\"id\"\\s*:\\s*(\\d+)\\s*,\\s*\"value\"\\s*:\\s*(.*?)\\s*}\\s*$", Pattern.DOTALL).matcher(body);
        if (!m.find()) {
            return false;
        }
        String value = m.group(2);
        if (!value.matches("true|false|-?\\d+(\\.\\d+)?|\".*\"")) {
            value = "\"" + value.replace("\"", "\\\"") + "\"";
        }
        Matcher entry = Pattern.compile("(\\{\\s*\"id\"\\s*:\\s*" + m.group(1) + "\\s*,\\s*\"value\"\\s*:\\s*)(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)").matcher(preferences);
        if (!entry.find()) {
            return false;
        }
        preferences = entry.replaceFirst(Matcher.quoteReplacement(entry.group(1) + value));
        return true;
    }

    /** multipart/form-data: the first part with a file name is stored under upload/. */
    private void handleUpload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("filename=\"([^\"/\\\\]+)\"").matcher(text);
        int b = type.indexOf("boundary=");
        int start = m.find() ? text.indexOf("\r\n\r\n", m.end()) : -1;
        int end = start < 0 || b < 0 ? -1 : text.indexOf("\r\n--" + type.substring(b + 9).replace("\"", ""), start + 4);
        if (end < 0) {
            send(ex, 400, "{\"result\":-1}");
            return;
        }
        File dir = new File(folder, "upload");
        dir.mkdirs();
        Files.write(new File(dir, m.group(1)).toPath(), Arrays.copyOfRange(body, start + 4, end));
        send(ex, 200, "{\"result\":0}");
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile() || file.getPath().contains("..")) {
            send(ex, 404, "{}");
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]));
        System.out.println("T7 device on 127.0.0.1:8083 (API) and :8085 (upload), folder " + args[0]);
    }
}
