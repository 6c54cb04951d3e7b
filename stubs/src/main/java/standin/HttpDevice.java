// Shared part of the HTTP dashcam stand-ins (NovatekDevice, AitDevice): binds the server on a
// folder, keeps every request and the settings sent, parses the query and answers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpDevice {
    final File folder;
    private final HttpServer server;
    /** Each setting's last value (Novatek: cmd -> par/str; AIT: property -> value), in the order first set. */
    public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Every request path with its query, in the order received. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    HttpDevice(File folder, String host, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                String query = ex.getRequestURI().getRawQuery();
                received.add(path + (query == null ? "" : "?" + query));
                Map<String, String> q = new LinkedHashMap<>();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        int i = pair.indexOf('=');
                        if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
                try {
                    HttpDevice.this.handle(ex, path, q);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers one request: its path and its decoded query. */
    abstract void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException;

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendVideo(HttpExchange ex, File file) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
