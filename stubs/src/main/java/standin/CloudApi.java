/* Stand-in for the app's cloud API (the Retrofit service of RetrofitManager): version info,
 * person records by mobile, a unit's video list (paged), read logs (stored and numbered), video
 * logs, plates, consult logs and upload tokens. Reads its records from a small data file
 * (stubs/data/cloud-api.txt); what the app posts is kept in memory and printed.
 *   java -cp target/classes standin.CloudApi stubs/data/cloud-api.txt [port]
 * then set the app's preference api_base_url to http://127.0.0.1:<port>/api/
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudApi {

    private final HttpServer server;
    private final Map<String, String[]> versions = new LinkedHashMap<>();
    private final Map<String, String[]> persons = new LinkedHashMap<>();
    private final List<String[]> videos = new ArrayList<>();
    public final Map<String, String> plates = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<Map<String, String>> consultLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> readLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> videoLogs = Collections.synchronizedList(new ArrayList<>());
    public final List<String> tokens = Collections.synchronizedList(new ArrayList<>());

    /** Data file lines: version|kind|version|mustupdate, person|mobile|personcode|dealer mobile|servicecode|unitcode,
     *  video|unitcode|type|id|title|url|ctime|from; '#' starts a comment. */
    public static CloudApi start(File dataFile, int port) throws IOException {
        return new CloudApi(dataFile, port);
    }

    private CloudApi(File dataFile, int port) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("version")) versions.put(f[1], f);
            else if (f[0].equals("person")) persons.put(f[1], f);
            else if (f[0].equals("video")) videos.add(f);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                CloudApi.this.handle(ex);
            }
        });
        server.start();
    }

    /** Base URL for the app's api_base_url preference. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> p = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        System.out.println("cloud api: " + path + " " + p);
        try {
            switch (path) {
                case "app/version": {
                    String[] v = versions.get(p.get("kind"));
                    if (v == null) { send(ex, 404, fail("no version for kind")); return; }
                    send(ex, 200, "{\"success\":true,\"datas\":{\"clientinfo\":{\"version\":" + q(v[2])
                            + ",\"mustupdate\":" + q(v[3]) + "}}}");
                    return;
                }
                case "person/byMobile": {
                    String[] r = persons.get(p.get("mobile"));
                    if (r == null) { send(ex, 404, fail("no person for this mobile")); return; }
                    send(ex, 200, "{\"success\":true,\"msg\":\"操作成功\",\"datas\":{\"personcode\":" + q(r[2])
                            + ",\"dealersys\":{\"mobile\":" + q(r[3]) + "},\"SERVICEM2\":{\"servicecode\":" + q(r[4])
                            + "},\"unitinfo\":{\"unitcode\":" + q(r[5]) + "}}}");
                    return;
                }
                case "person/carnumber":
                    if (!has(p, "personcode", "carnumber")) { send(ex, 400, fail("personcode and carnumber needed")); return; }
                    plates.put(p.get("personcode"), p.get("carnumber"));
                    send(ex, 200, ok());
                    return;
                case "consult/log":
                    if (!has(p, "personcode")) { send(ex, 400, fail("personcode needed")); return; }
                    consultLogs.add(p);
                    send(ex, 200, ok());
                    return;
                case "qiniu/token": {
                    int count = Math.max(1, Integer.parseInt(p.getOrDefault("count", "1")));
                    String token;
                    StringBuilder names = new StringBuilder();
                    // The middle part of this token is just a running number, unlike a real Qiniu
                    // upload token, whose middle part is the URL-safe Base64 HMAC-SHA1 of the
                    // encoded policy under the secret key, so the Qiniu upload service would
                    // refuse files sent with it.
                    synchronized (tokens) {
                        // Qiniu's upload token form, which its SDK parses: access key:sign:policy
                        token = "standin:token-" + (tokens.size() + 1) + ":" + Base64.getUrlEncoder().encodeToString(("{\"scope\":\"share\",\"deadline\":"
                                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
                        tokens.add(token);
                        for (int i = 1; i <= count; i++) {
                            names.append(i > 1 ? "," : "").append(q("share-" + tokens.size() + "-" + i));
                        }
                    }
                    send(ex, 200, "{\"success\":true,\"data\":{\"token\":" + q(token) + ",\"fileName\":[" + names + "]}}");
                    return;
                }
                case "unit/videos": {
                    int page = Integer.parseInt(p.getOrDefault("page", "1"));
                    int size = Integer.parseInt(p.getOrDefault("pagesize", "20"));
                    List<String[]> match = new ArrayList<>();
                    for (String[] v : videos) {
                        if (v[1].equals(p.getOrDefault("unitcode", "")) && v[2].equals(p.getOrDefault("type", v[2]))) match.add(v);
                    }
                    StringBuilder list = new StringBuilder();
                    for (int i = (page - 1) * size; i >= 0 && i < Math.min(match.size(), page * size); i++) {
                        String[] v = match.get(i);
                        list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(v[3]).append(",\"title\":").append(q(v[4]))
                                .append(",\"url\":").append(q(v[5])).append(",\"ctime\":").append(q(v[6])).append(",\"from\":").append(q(v[7])).append('}');
                    }
                    send(ex, 200, "{\"success\":true,\"data\":{\"totalCount\":" + match.size() + ",\"list\":[" + list + "]}}");
                    return;
                }
                case "video/read": {
                    if (!has(p, "videoid")) { send(ex, 400, fail("videoid needed")); return; }
                    int id;
                    synchronized (readLogs) {
                        if (p.containsKey("id")) {
                            id = Integer.parseInt(p.get("id"));
                            if (id < 1 || id > readLogs.size()) { send(ex, 404, fail("no read log " + id)); return; }
                            readLogs.get(id - 1).putAll(p);
                        } else {
                            readLogs.add(p);
                            id = readLogs.size();
                        }
                    }
                    send(ex, 200, "{\"success\":true,\"data\":{\"id\":" + id + "}}");
                    return;
                }
                case "video/log":
                    if (!has(p, "videoid", "opertion")) { send(ex, 400, fail("videoid and opertion needed")); return; }
                    videoLogs.add(p);
                    send(ex, 200, ok());
                    return;
                default:
                    send(ex, 404, fail("no such api"));
            }
        } catch (NumberFormatException e) {
            send(ex, 400, fail(e.getMessage()));
        }
    }

    private static boolean has(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.get(k) == null || p.get(k).isEmpty()) return false;
        return true;
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String ok() {
        return "{\"success\":true,\"msg\":\"操作成功\"}";
    }

    private static String fail(String msg) {
        return "{\"success\":false,\"msg\":" + q(msg) + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    public static void main(String[] args) throws IOException {
        CloudApi api = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("cloud API stand-in at " + api.url());
    }
}
