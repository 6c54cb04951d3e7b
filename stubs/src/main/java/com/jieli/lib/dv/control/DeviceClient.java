// Stand-in for the Jieli device SDK (com.jieli.lib.dv.control, not served by any registry).
package com.jieli.lib.dv.control;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.dv.control.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's control client: one TCP link to the dashcam (standin.J1Device). Requests go out as
 * lines "seq TOPIC k=v&k=v"; the device answers "R seq code" and sends notifications as
 * "N TOPIC errorType k=v&k=v" (values URL-encoded). Responses, notifications and state changes
 * reach the listeners on the main looper, in the order the device sent them.
 */
public class DeviceClient {
    public static final int PORT = 3333;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, SendResponse> pending = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private volatile Socket socket;
    private volatile PrintWriter out;
    private volatile String address;

    /** Connects in the background; the result comes as a state change. */
    public void create(final String address, final int port) {
        close();
        this.address = address;
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean connected = false;
                try {
                    s.connect(new InetSocketAddress(address, port), 5000);
                    out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
                    connected = true;
                    postState(Constants.DEVICE_STATE_CONNECTED);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        dispatch(line);
                    }
                } catch (IOException ignored) {
                } finally {
                    if (socket == s) {
                        socket = null;
                        out = null;
                    }
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                    postState(connected ? Constants.DEVICE_STATE_DISCONNECTED : Constants.DEVICE_STATE_CONNECT_FAILED);
                }
            }
        }, "DeviceClient").start();
    }

    public void close() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isConnected() {
        return socket != null && out != null;
    }

    public String getAddress() {
        return address;
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public void unregisterConnectStateListener(OnConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (!notifyListeners.contains(listener)) notifyListeners.add(listener);
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public void tryToAccessDevice(String version, SendResponse response) {
        send("APP_ACCESS", "ver=" + encode(version), response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        send("VIDEO_CTRL", "status=" + (start ? "1" : "0"), response);
    }

    public void tryToRequestMediaFiles(int cameraType, SendResponse response) {
        send("MEDIA_FILES_LIST", "type=" + cameraType, response);
    }

    public void tryToRequestVideoCover(List<String> paths, SendResponse response) {
        send("MULTI_COVER_FIGURE", paths(paths), response);
    }

    public void tryToDeleteFile(List<String> paths, SendResponse response) {
        send("FILES_DELETE", paths(paths), response);
    }

    private void send(final String topic, final String query, final SendResponse response) {
        final int n = seq.incrementAndGet();
        if (response != null) pending.put(n, response);
        writer.execute(new Runnable() {
            @Override
            public void run() {
                PrintWriter w = out;
                if (w != null) {
                    w.println(n + " " + topic + " " + query);
                    if (!w.checkError()) return;
                }
                answer(n, Code.SEND_FAILED);
            }
        });
    }

    private void dispatch(String line) {
        String[] part = line.split(" ", 4);
        if ("R".equals(part[0]) && part.length >= 3) {
            answer(Integer.parseInt(part[1]), Integer.parseInt(part[2]));
        } else if ("N".equals(part[0]) && part.length >= 3) {
            final NotifyInfo info = new NotifyInfo(part[1], Integer.parseInt(part[2]), params(part.length > 3 ? part[3] : ""));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnNotifyListener l : notifyListeners) l.onNotify(info);
                }
            });
        }
    }

    private void answer(int n, final int code) {
        final SendResponse response = pending.remove(n);
        if (response == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code);
            }
        });
    }

    private void postState(final int state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectStateListener l : stateListeners) l.onStateChanged(state);
            }
        });
    }

    private static String paths(List<String> paths) {
        StringBuilder sb = new StringBuilder();
        for (String p : paths) sb.append(sb.length() > 0 ? "&" : "").append("path=").append(encode(p));
        return sb.toString();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(kv.substring(0, i), decode(kv.substring(i + 1)));
        }
        return map;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
