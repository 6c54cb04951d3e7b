// Stand-in for com.varma.android.aws.service.HTTPService (not served): a Service whose small HTTP
// server on 127.0.0.1:8080 streams the Wi-Fi SD card's files, so that a player can play
// http://127.0.0.1:8080/<key>, the key being the card path without its leading '/'. It reads
// through DxtWiFi (fileToFsEntry, writeFileTo) and answers byte ranges.
package com.varma.android.aws.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.peldenex.wifi.api.DxtWiFi;
import com.peldenex.wifi.api.UdriverFileInfo;

import de.waldheinz.fs.FsDirectoryEntry;

import java.io.BufferedReader;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

public class HTTPService extends Service {
    public static final int PORT = 8080;
    public static volatile boolean serviceRunning;
    public static HTTPService instance;
    private ServerSocket server;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            server = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        instance = this;
        serviceRunning = true;
        new Thread("HTTPService") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        instance = null;
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String[] request = in.readLine().split(" ");
            String range = null;
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); )
                if (h.toLowerCase().startsWith("range:"))
                    range = h.substring(6).trim();
            String key = URLDecoder.decode(request[1].substring(1), "UTF-8");
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            DxtWiFi sd = DxtWiFi.sdCard;
            FsDirectoryEntry e = sd == null ? null : sd.fileToFsEntry(new UdriverFileInfo(key.substring(key.lastIndexOf('/') + 1), "/" + key, 0, 0));
            if (e == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
                out.flush();
                return;
            }
            long length = e.getFile().getLength();
            long start = 0, end = length - 1;
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", -1);
                start = Long.parseLong(r[0]);
                if (!r[1].isEmpty())
                    end = Math.min(end, Long.parseLong(r[1]));
            }
            String type = key.toLowerCase().endsWith(".ts") ? "video/mp2t" : "video/mp4";
            StringBuilder head = new StringBuilder(range != null ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Content-Type: ").append(type).append("\r\nAccept-Ranges: bytes\r\nContent-Length: ").append(end - start + 1).append("\r\n");
            if (range != null)
                head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
            out.write(head.append("\r\n").toString().getBytes("ISO-8859-1"));
            if (!"HEAD".equals(request[0]))
                sd.writeFileTo(out, e, start, end - start + 1);
            out.flush();
        } catch (IOException | RuntimeException ex) {
            ex.printStackTrace();
        }
    }
}
