/*
 * Checks the callback contract of NetworkRequest against a local HttpServer. A GET that reaches
 * the server calls onSuccess with the body and then onFinally. A POST to the same port after the
 * server stops calls onFail and still ends with onFinally. run() records the callback names in
 * order and pumps the main looper until onFinally arrives or 10 s pass.
 */
package com.example.administrator.lc_dvr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.administrator.lc_dvr.common.core.NetworkRequest;
import com.example.administrator.lc_dvr.common.core.ResultListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The rules that the device and cloud jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LayerRulesTest {

    @Test
    public void networkRequestHandsOnTheBodyOrReportsFailure() throws Exception {
        // Port 0 binds a free port, which is read back below for the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            // The body names the request method, so "got GET" shows that mapRequest sent a GET.
            byte[] body = ("got " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        try {
            List<String> calls = run(r -> new NetworkRequest(RuntimeEnvironment.getApplication())
                    .mapRequest("http://127.0.0.1:" + port + "/api", null, r));
            assertEquals("[success got GET, finally]", calls.toString());
        } finally {
            // Stopped here, so the POST below hits a closed port and must fail.
            server.stop(0);
        }
        List<String> calls = run(r -> new NetworkRequest(RuntimeEnvironment.getApplication())
                .mapRequestPost("http://127.0.0.1:" + port + "/api", null, r));
        // Other entries may come along with fail, but finally must be last; the list is the
        // failure message.
        assertTrue(calls.toString(), calls.contains("fail") && calls.get(calls.size() - 1).equals("finally"));
    }

    /**
     * Lets run() start either request kind with its recording listener.
     */
    private interface Call {
        void start(ResultListener listener);
    }

    /**
     * Returns whatever calls were seen even on timeout, so a missing finally shows up in the
     * assertions rather than as a hang.
     */
    private List<String> run(Call call) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        call.start(new ResultListener() {
            public void onSuccess(Object s) { calls.add("success " + s); }
            public void onFinally() { calls.add("finally"); }
            public void onFail(Object e) { calls.add("fail"); }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains("finally") && System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main looper, and the sleep gives the request
            // thread time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return calls;
    }
}
