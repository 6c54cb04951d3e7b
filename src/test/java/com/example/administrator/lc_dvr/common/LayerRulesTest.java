package com.example.administrator.lc_dvr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.administrator.lc_dvr.common.constant.Constant;
import com.example.administrator.lc_dvr.common.core.NetworkRequest;
import com.example.administrator.lc_dvr.common.core.ResultListener;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.common.utils.Utils;
import com.example.administrator.lc_dvr.common.utils.XmlToJson;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.bean.VideoListInfo;
import com.google.gson.Gson;
import com.media.MediaRootModel;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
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
    public void compareVersionIsNumericPerPart() {
        assertEquals(1, Utils.compareVersion("1.10.0", "1.9.9"));
        assertEquals(-1, Utils.compareVersion("1.2", "1.2.1"));
        assertEquals(0, Utils.compareVersion("2.0", "2.0.0"));
    }

    @Test
    public void xmlKeepsTheRootAndMakesRepeatedElementsArrays() throws Exception {
        JSONObject json = XmlToJson.convertXml2Json(
                "<?xml version=\"1.0\"?><Function><Cmd>2002</Cmd><Status>1</Status><Cmd>2007</Cmd><Status>0</Status>"
                        + "<One><Name>a</Name></One></Function>");
        JSONObject function = json.getJSONObject("Function");
        assertEquals(2007, function.getJSONArray("Cmd").getInt(1));
        assertEquals(0, function.getJSONArray("Status").getInt(1));
        assertEquals("a", function.getJSONObject("One").getString("Name"));
    }

    @Test
    public void aFileListOfOneEntryStillReadsAsAList() {
        VideoListInfo novatek = new Gson().fromJson(XmlToJson.convertXml2Json(
                "<LIST><ALLFile><File><NAME>A.MOV</NAME><SIZE>10</SIZE></File></ALLFile></LIST>").toString(), VideoListInfo.class);
        assertEquals("A.MOV", novatek.getLIST().getALLFile().get(0).getFile().getNAME());
        MediaRootModel ait = new Gson().fromJson(XmlToJson.convertXml2Json(
                "<DCIM><file><name>/SD/A.MOV</name><size>10</size></file><amount>1</amount></DCIM>").toString(), MediaRootModel.class);
        assertEquals(1, ait.getDCIM().getFile().size());
        assertEquals(10, ait.getDCIM().getFile().get(0).getSize());
    }

    @Test
    public void deviceAddressSettingReplacesEveryFixedAddress() {
        String url = "http://192.168.1.254/?custom=1&cmd=3015";
        assertEquals(url, Constant.deviceAddress(url));
        PreferenceUtil.commitString(Constant.DEVICE_HOST, "127.0.0.1");
        assertEquals("http://127.0.0.1/?custom=1&cmd=3015", Constant.deviceAddress(url));
        assertEquals("http://127.0.0.1:8083/api/x", Constant.deviceAddress("http://192.168.1.1:8083/api/x"));
        assertEquals("127.0.0.1", Constant.deviceAddress("192.168.1.1"));
        assertEquals("http://127.0.0.1", Constant.getHost(null));
    }

    @Test
    public void networkRequestHandsOnTheBodyOrReportsFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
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
            server.stop(0);
        }
        List<String> calls = run(r -> new NetworkRequest(RuntimeEnvironment.getApplication())
                .mapRequestPost("http://127.0.0.1:" + port + "/api", null, r));
        assertTrue(calls.toString(), calls.contains("fail") && calls.get(calls.size() - 1).equals("finally"));
    }

    private interface Call {
        void start(ResultListener listener);
    }

    private List<String> run(Call call) throws InterruptedException {
        List<String> calls = new ArrayList<>();
        call.start(new ResultListener() {
            public void onSucess(Object s) { calls.add("success " + s); }
            public void onFinally() { calls.add("finally"); }
            public void onFail(Object e) { calls.add("fail"); }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!calls.contains("finally") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return calls;
    }
}
