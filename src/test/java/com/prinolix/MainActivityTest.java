/*
 * Checks how MainActivity hosts the mini program: what it starts with and how it answers each
 * event the program sends through DCUniMPSDK. setUp starts a CloudApi with a non-mandatory 9.9.0
 * version and swaps Application.wxapi for a proxy that records WeChat requests, and tearDown
 * restores it and stops every server. Each test builds MainActivity, sends events with send(), and
 * waits with await(), which idles the main looper until background work has posted its result.
 * Results are read back from preferences, from the callback's recorded answers, from the
 * activities started, or from what the cloud server received.
 */
package com.prinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.lc_dvr.DeviceActivity;
import com.example.administrator.lc_dvr.common.utils.LoadingView;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.module.lc_report.RecordingFiles;
import com.example.administrator.lc_dvr.module.lc_report.Upgrade2;
import com.lc.device.R;
import com.lc.device.wxapi.WXPayEntryActivity;
import com.seltaria.SeltariaIndexActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.message.PushAgent;
import com.xinfeng.XfMainActivity;

import io.dcloud.feature.sdk.DCUniMPJSCallback;
import io.dcloud.feature.sdk.DCUniMPSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.CloudApi;

/** The mini-program host: MainActivity's start and the events the mini program sends it (JOBS A2-A9, H3). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<CloudApi> apis = new ArrayList<>();
    /**
     * Requests the app passed to sendReq, in order.
     */
    private final List<Object> sentToWeChat = new ArrayList<>();
    private IWXAPI realWxapi;
    private CloudApi api;

    @Before
    public void setUp() throws Exception {
        api = cloud("version|android|9.9.0|no");
        // Saved so tearDown can put the real object back for later tests.
        realWxapi = Application.wxapi;
        // Without the WeChat app the SDK sends nothing: record what the app hands it instead
        Application.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sentToWeChat.add(args[0]);
                        return true;
                    }
                    // Every call other than sendReq goes to the real object.
                    return method.invoke(realWxapi, args);
                });
    }

    @After
    public void tearDown() {
        Application.wxapi = realWxapi;
        // cloud() may start several servers in one test, and each must be stopped.
        for (CloudApi a : apis) a.stop();
    }

    /**
     * Each call starts a new server and moves api_base_url to it, so later requests go to the most
     * recent one. In the person line the login test expects P0001 as the person code, 4000000001
     * as cusphone, S0001 as servicecode and U0001 as unitcode.
     */
    private CloudApi cloud(String versionLine) throws Exception {
        File data = tmp.newFile();
        Files.write(data.toPath(), (versionLine + "\nperson|13800000000|P0001|4000000001|S0001|U0001\n").getBytes("UTF-8"));
        CloudApi a = CloudApi.start(data, 0);
        apis.add(a);
        PreferenceUtil.commitString("api_base_url", a.url());
        return a;
    }

    /**
     * Checks up to 500 times, 10 ms apart, about 5 s, idling the main looper each round; the last
     * idle runs whatever the step that met the condition posted.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DCUniMPJSCallback send(String event, String json) throws Exception {
        // A null json is sent as null instead of an empty JSONObject.
        return DCUniMPSDK.getInstance().sendEvent(event, json == null ? null : new JSONObject(json));
    }

    private static List<String> answers(DCUniMPJSCallback callback) {
        List<String> out = new ArrayList<>();
        // Each answer is compared as its toString, the JSON text.
        for (Object o : callback.invoked) out.add(o.toString());
        return out;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth first in child order; returns the first match, or null when none is visible in the
     * tree.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startsTheMiniProgramAtLoginUntilLoggedInBehindTheSplash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DCUniMPSDK sdk = DCUniMPSDK.getInstance();
        // A fresh start with no stored login opens the login page of this app id.
        assertEquals("__UNI__9F05E7F", sdk.appid);
        assertEquals("pages/login/login", sdk.path);
        assertEquals("1", sdk.arguments.optString("apptype"));
        View decor = main.getWindow().getDecorView();
        // The LoadingView covers the screen until the SDK's load time has passed on the main
        // looper.
        assertNotNull(find(decor, LoadingView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DCUniMPSDK.LOAD_MILLIS));
        assertNull(find(decor, LoadingView.class));

        // With a login stored, a new start passes an empty path, the program's own start page.
        PreferenceUtil.commitString("loginInfo", "{\"mobile\":\"13800000000\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("", sdk.path);
    }

    @Test
    public void updateAppOpensUpgrade2ForAnyNewerVersionWithNoWayBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isUpgrade becomes true once the start-up version check has run.
        await(() -> main.getSharedPreferences("lc_device", 0).getBoolean("isUpgrade", false));
        assertEquals("9.9.0", PreferenceUtil.getString("version", ""));
        // With the mandatory flag no, the start check opens nothing.
        assertNull("not mandatory: nothing opens at start", nextStarted());

        send("updateapp", null);
        // The updateapp event opens Upgrade2 because 9.9.0 is newer than the app.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertEquals(Upgrade2.class.getName(), intent.getComponent().getClassName());

        Upgrade2 upgrade = Robolectric.buildActivity(Upgrade2.class, intent).setup().get();
        assertEquals(upgrade.getString(R.string.upgrade_version, "9.9.0"),
                ((TextView) upgrade.findViewById(R.id.tv_version)).getText().toString());
        // With tv_later hidden and back ignored, the user can't leave the upgrade screen.
        assertEquals(View.GONE, upgrade.findViewById(R.id.tv_later).getVisibility());
        upgrade.onBackPressed();
        assertFalse(upgrade.isFinishing());
    }

    @Test
    public void startCheckOpensOnlyMandatoryUpgradesAndNoneForTheSameOrAnOlderVersion() throws Exception {
        // A mandatory 2.0 opens Upgrade2 at start.
        cloud("version|android|2.0|yes");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> PreferenceUtil.getString("version", "").equals("2.0"));
        assertEquals(Upgrade2.class.getName(), nextStarted().getComponent().getClassName());

        // 1.0.0 and 0.9.9 open nothing, even when mandatory or asked for by updateapp; the test
        // treats both as not newer than the app.
        cloud("version|android|1.0.0|yes");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> PreferenceUtil.getString("version", "").equals("1.0.0"));
        assertNull(nextStarted());
        cloud("version|android|0.9.9|yes");
        send("updateapp", null);
        await(() -> PreferenceUtil.getString("version", "").equals("0.9.9"));
        assertNull(nextStarted());
    }

    @Test
    public void loginStoresTheUserSetsThePushAliasAndFetchesThePersonInfoLogoutClearsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        String login = "{\"mobile\":\"13800000000\",\"personcode\":\"P0001\",\"tokenid\":\"T-1\"}";
        send("loginSuccess", login);
        // Compared through JSONObject, so the stored text must match the parsed event's form.
        assertEquals(new JSONObject(login).toString(), PreferenceUtil.getString("loginInfo", ""));
        assertEquals("T-1", PreferenceUtil.getString("tokenid", ""));
        // The person code becomes the push alias of type LVCHENGSHIGUTONG.
        assertEquals("P0001", PushAgent.getInstance(RuntimeEnvironment.getApplication()).aliases.get("LVCHENGSHIGUTONG"));
        // The person info arrives from the cloud server after login; unitcode is the last value
        // waited for.
        await(() -> PreferenceUtil.getString("unitcode", "").equals("U0001"));
        assertEquals("4000000001", PreferenceUtil.getString("cusphone", ""));
        assertEquals("S0001", PreferenceUtil.getString("servicecode", ""));

        send("logoutSuccess", null);
        // The default x makes the check require an empty stored value rather than a removed key.
        assertEquals("", PreferenceUtil.getString("loginInfo", "x"));
    }

    @Test
    public void plateIsSyncedOnResumeAndClearedOnceTheServerTookIt() throws Exception {
        // The person code must be stored before the start, since the plate is sent under it.
        PreferenceUtil.commitString("personcode", "P0001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        send("send_carnumber", "{\"carnumber\":\"京A12345\"}");
        // Pausing and resuming triggers the plate sync.
        controller.pause().resume();
        // The default x means a missing key doesn't pass; the pending plate is cleared only after
        // the server took it.
        await(() -> PreferenceUtil.getString("carnumber_update", "x").isEmpty());
        assertEquals("京A12345", api.plates.get("P0001"));
    }

    @Test
    public void wxpayIsSentToWeChatAndItsResultComesBackThroughTheEntryScreen() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        DCUniMPJSCallback callback = send("payment", "{\"type\":\"wxpay\",\"orderInfo\":{\"appid\":\"wx1\",\"partnerid\":\"p1\","
                + "\"prepayid\":\"pre1\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}}");
        // The proxy recorded the PayReq instead of handing it to WeChat.
        PayReq req = (PayReq) sentToWeChat.get(0);
        assertEquals("pre1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);

        // WeChat answers the way it does: it opens the entry screen with the (unpaid) response
        PayResp resp = new PayResp();
        // ERR_USER_CANCEL, -2 in the WeChat SDK, is the result the mini program must receive.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = "pre1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.lc.device";
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp?appid=" + RuntimeEnvironment.getApplication().getString(R.string.wx_app_id);
        // Sends the response as an intent to WXPayEntryActivity, the way WeChat returns one.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent fromWeChat = nextStarted();
        // The entry screen passes the result on and finishes at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat).setup().get().isFinishing());
        await(() -> !callback.invoked.isEmpty());
        assertEquals(Collections.singletonList("{\"errcode\":-2}"), answers(callback));
    }

    @Test
    public void alipayRunsOffTheMainThreadAndAnswersUnpaid() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The payment runs on another thread, so await must idle until its answer is posted back.
        DCUniMPJSCallback callback = send("payment", "{\"type\":\"alipay\",\"orderInfo\":{\"order\":\"app_id=1&biz_content=x\"}}");
        await(() -> !callback.invoked.isEmpty());
        assertEquals(Collections.singletonList("{\"errcode\":-2}"), answers(callback));
    }

    @Test
    public void payStatusMapsToTheErrcodeOfTheMiniProgram() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DCUniMPJSCallback callback = send("payment", "{\"type\":\"none\"}");
        // Reads the private mHandler reflectively to feed it payment results with what 2.
        Field field = MainActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(main);
        // Each status answers the same pending callback in order: 9000 gives 0, 6001 gives -2, and
        // 4000 and a missing status both give -1.
        for (String status : new String[]{"9000", "6001", "4000", null}) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", status);
            handler.sendMessage(Message.obtain(handler, 2, result));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"errcode\":0}", "{\"errcode\":-2}", "{\"errcode\":-1}", "{\"errcode\":-1}"), answers(callback));
    }

    @Test
    public void accidentVideoChoiceComesBackAsItsFileName() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "VOC/ACCIDENT");
        assertTrue(dir.mkdirs());
        File old = new File(dir, "old.mp4");
        assertTrue(old.createNewFile());
        // The older modification time puts old.mp4 after new.TS in the list.
        assertTrue(old.setLastModified(1_000_000L));
        assertTrue(new File(dir, "new.TS").createNewFile());
        assertTrue(new File(dir, "note.txt").createNewFile());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DCUniMPJSCallback callback = send("accidentvideo", null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordingFiles.class.getName(), intent.getComponent().getClassName());

        RecordingFiles files = Robolectric.buildActivity(RecordingFiles.class, intent).setup().get();
        ListView list = files.findViewById(R.id.lv_recording_files);
        // note.txt is left out and the .TS suffix is accepted in upper case, which leaves two
        // entries, newest first.
        assertEquals(2, list.getCount());
        assertEquals("new.TS", list.getItemAtPosition(0));
        // Clicking the first item finishes the screen and answers the callback with that file's
        // name.
        list.performItemClick(null, 0, 0);
        assertTrue(files.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("{\"id\":\"new.TS\"}"), answers(callback));
    }

    @Test
    public void commonShareSendsTheWebPageWithTheIconToWeChat() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        send("commonshare", "{\"title\":\"Tip\",\"url\":\"https://example.com/a\",\"message\":\"Read\",\"scene\":\"0\"}");
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat.get(0);
        assertEquals("Tip", req.message.title);
        assertEquals("Read", req.message.description);
        assertEquals("https://example.com/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail data holds the app icon and must not be empty.
        assertTrue(req.message.thumbData.length > 0);
        // The scene "0" maps to WXSceneSession.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void screenEventsOpenTheirScreensAndRestartStartsTheLauncherAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each event name is paired with the activity it must open; restart also sets the restart
        // flag checked below.
        String[][] opens = {{"record", DeviceActivity.class.getName()}, {"xinfeng", XfMainActivity.class.getName()},
                {"seltaria", SeltariaIndexActivity.class.getName()}, {"restart", PrivacyPolicyActivity.class.getName()}};
        for (String[] open : opens) {
            send(open[0], null);
            assertEquals(open[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(main.getSharedPreferences("lc_device", 0).getBoolean("restart", false));
    }
}
