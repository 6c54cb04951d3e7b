// Stand-in for Qiniu's upload host (form upload): a POST of a multipart form with the fields
// token, key and file stores the file as <folder>/<key> and answers {"key": key}. A form
// without a token is refused with 401. The app reaches it through the setting qiniu_up_host.
// Run: java -cp target/classes standin.QiniuUpload <folder> [port]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class QiniuUpload {
    private final HttpServer server;
    private final File folder;

    public QiniuUpload(File folder, int port) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> form = type == null || !type.contains("boundary=") ? new HashMap<>()
                : parse(readAll(exchange.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
        String reply;
        int status;
        // Only the presence of a token is checked here, whereas Qiniu verifies the upload token
        // itself.
        if (!form.containsKey("token") || !form.containsKey("file")) {
            status = 401;
            reply = "{\"error\":\"bad token\"}";
        } else {
            // A missing key gives the fixed name "upload", whereas Qiniu by default names the file
            // by its content hash.
            String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : "upload";
            Files.write(new File(folder, key).toPath(), form.get("file"));
            status = 200;
            reply = "{\"key\":\"" + key + "\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> parse(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] mark = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headerStart = start + mark.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, mark, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[next - 2 - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        QiniuUpload upload = new QiniuUpload(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8087);
        System.out.println("Qiniu upload stand-in on 127.0.0.1:" + upload.port());
    }
}
