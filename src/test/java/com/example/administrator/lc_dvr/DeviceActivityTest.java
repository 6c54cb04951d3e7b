/*
 * Drives DeviceActivity under Robolectric: each test seeds preferences, files under external
 * storage or a local device server, opens the screen with open(), then clicks views and waits for
 * the asynchronous result. setUp starts a CloudApi server and points the app's preferences at it.
 * tearDown destroys the activity, then stops that server and any device server a test put in stop.
 * waitFor is the shared polling loop: it advances the main looper in 50 ms steps while background
 * threads run, so list scans, uploads and network replies can land. The row helpers treat adapter
 * position 0 as a head, so n videos show as n + 1 items.
 */
package com.example.administrator.lc_dvr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.MessageEvent;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.common.utils.TimeUtils;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.PlayerActivity;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.VorangeDvrFiles;
import com.example.administrator.lc_dvr.module.lc_dvr_setting.VorangeDvrSetting;
import com.jieli.JieliVideoListActivity;
import com.jieli.util.ClientManager;
import com.peldenex.udriver.MainMenuActivity;
import com.t7.T7CarModelActivity;
import com.t7.T7PreSettingActivity;
import com.t7.T7RemoteControlActivity;
import com.t7.T7VideoListActivity;
import com.lc.device.R;
import com.prinolix.Application;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import standin.AitDevice;
import standin.CloudApi;
import standin.J1Device;
import standin.NovatekDevice;
import standin.QiniuUpload;
import standin.T7Device;

/** B1-B6: DeviceActivity's local videos, share, customer call and help, against the cloud API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    /**
     * The CloudApi server for this test; its tokens and consultLogs record what the app sent and
     * are read by the share and customer-service tests.
     */
    CloudApi api;
    /**
     * Root under which every video path is built; the screen lists files from VOC and VOC/ACCIDENT
     * beneath it.
     */
    final File sd = Environment.getExternalStorageDirectory();
    /**
     * Set by open(); tearDown winds the activity down only when a test opened the screen.
     */
    ActivityController<DeviceActivity> controller;
    DeviceActivity activity;
    /**
     * The local-video RecyclerView, whose adapter waitForRows and rows() read.
     */
    RecyclerView list;
    /**
     * Shutdown for a device server, set by the model tests and run last in tearDown.
     */
    Runnable stop;
    /**
     * Folders for the device servers' files, which JUnit removes after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Starts the cloud server from its data file with port 0 passed; api.url() then gives the
        // address the app is pointed at.
        api = CloudApi.start(new File("stubs/data/cloud-api.txt"), 0);
        // The app's cloud calls are built on this base, so they land on api, as the share and
        // customer-service tests check through its records.
        PreferenceUtil.commitString("api_base_url", api.url());
        // These codes come back in the consult log, where unitcode U0001 is sent as dealer.
        PreferenceUtil.commitString("personcode", "P0001");
        PreferenceUtil.commitString("unitcode", "U0001");
        // With "1" the first-run permission dialog does not appear; the first-run test clears this
        // flag to get that dialog.
        PreferenceUtil.commitString("checkPermission", "1");
        // Device requests go to this host, where the model tests start their device servers.
        PreferenceUtil.commitString("device_host", "127.0.0.1");
        // Granted up front so the screen can scan storage without asking; the first-run test
        // denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a tap within 500 ms of the last (a static time, kept from the test before) is dropped
        Field lastClick = TimeUtils.class.getDeclaredField("lastClickTime");
        // getDeclaredField finds the field whatever its access, setAccessible permits the write,
        // and null is the target because no instance is needed.
        lastClick.setAccessible(true);
        // With a last tap at 0, any real current time is far more than 500 ms later, so the first
        // tap in each test counts.
        lastClick.set(null, 0L);
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the servers it talks to are stopped.
        if (controller != null) controller.pause().stop().destroy();
        api.stop();
        // Only the model tests set stop, and JUnit makes a new instance per test, so it is null
        // elsewhere.
        if (stop != null) stop.run();
    }

    /**
     * Polls done for up to 20 s: each round runs main-looper tasks due in the next 50 ms and then
     * sleeps 20 ms so background threads can post their results; on timeout it fails with the
     * latest toast text to show what the screen reported last.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out " + ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Makes a zero-filled file of size bytes and sets its modified time, which the list sorts on
     * and shows as the date; mkdirs does nothing when the folder exists.
     */
    static File video(File dir, String name, long time, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(time);
        return f;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the first scan
     * starts before a test waits on rows.
     */
    void open() {
        controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.swr_local_video);
    }

    /** The local video rows (after the head), laid out. */
    List<View> rows() {
        // A fixed 1080 by 20000 exact size gives the list room to lay out the rows the tests use,
        // so findViewHolderForAdapterPosition can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        // Starting at 1 skips the head: a list of 3 videos has 4 items and yields rows 0 to 2.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        return rows;
    }

    /**
     * Returns the shown text of a TextView in a row; an id that is not a TextView throws
     * ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    void waitForRows(int n) {
        // Waits until the adapter exists and holds n rows plus the head, e.g. 4 items for
        // waitForRows(3).
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n + 1);
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog, then idles
     * the main looper so the button's handler has run before the caller checks.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsLocalVideosNewestFirst() throws Exception {
        // 1536 bytes is 1.5 × 1024, shown as 1.5KB; the file sits in VOC/ACCIDENT yet is listed
        // with the rest.
        String acc = video(new File(sd, "VOC/ACCIDENT"), "acc.mp4", 1_700_000_000_000L, 1536).getPath();
        // This file is 500 s newer than acc.mp4, so it sorts first, and the upper-case .TS
        // extension is still listed.
        video(new File(sd, "VOC"), "new.TS", 1_700_000_500_000L, 100);
        // Only acc.mp4 gets metadata and a 64×36 frame; the thumbnail check below waits for a
        // bitmap 36 high, which tells it this frame was used.
        ShadowMediaMetadataRetriever.addMetadata(acc, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(acc, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        ShadowMediaMetadataRetriever.addMetadata(acc, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(acc, 1_000_000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // 5242880 is 5 × 1048576 bytes, shown as 5.0MB; as the oldest file it comes last.
        video(new File(sd, "VOC"), "old.MOV", 1_600_000_000_000L, 5242880);
        // This file is the newest of all but not a video, so it is left out and only three rows
        // appear.
        video(new File(sd, "VOC"), "note.txt", 1_700_000_900_000L, 10);
        open();
        waitForRows(3);
        List<View> rows = rows();
        assertEquals("new.TS", text(rows.get(0), R.id.phone_video_name));
        assertEquals("acc.mp4", text(rows.get(1), R.id.phone_video_name));
        assertEquals("1.5KB", text(rows.get(1), R.id.phone_video_size));
        assertEquals("old.MOV", text(rows.get(2), R.id.phone_video_name));
        assertEquals("5.0MB", text(rows.get(2), R.id.phone_video_size));
        // The expected date uses this pattern in the test JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1_700_000_000_000L)), text(rows.get(1), R.id.load_video_date));
        ImageView thumb = rows.get(1).findViewById(R.id.phone_video_img);
        // The thumbnail is set asynchronously, so the test polls until the drawable is a bitmap of
        // the frame's height.
        waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight() == 36);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_video_empty).getVisibility());
    }

    @Test
    public void listsFortyVideosOfThreeSecondsNewestFirst() throws Exception {
        // i % 3 * 1000 gives offsets of 0, 1000 and 2000 ms in turn: 13 files (i = 2, 5 … 38) get
        // +2 s and 14 (i = 0, 3 … 39) get +0. The top row therefore shows +2 s and the last row
        // +0, and the seconds in the pattern tell them apart.
        for (int i = 0; i < 40; i++) video(new File(sd, "VOC"), "v" + i + ".mp4", 1_700_000_000_000L + i % 3 * 1000, 10);
        open();
        waitForRows(40);
        List<View> rows = rows();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(format.format(new Date(1_700_000_002_000L)), text(rows.get(0), R.id.load_video_date));
        assertEquals(format.format(new Date(1_700_000_000_000L)), text(rows.get(39), R.id.load_video_date));
    }

    @Test
    public void emptyViewUntilEventFifteenRescans() throws Exception {
        open();
        // The folder holds no videos yet, so the empty view shows; the file is added only after
        // that.
        waitFor(() -> activity.findViewById(R.id.rl_video_empty).getVisibility() == View.VISIBLE);
        video(new File(sd, "VOC"), "later.mp4", 1_700_000_000_000L, 10);
        // Event "15" makes the screen scan again, which picks up later.mp4 without reopening the
        // screen.
        EventBus.getDefault().post(new MessageEvent("15"));
        waitForRows(1);
        assertEquals("later.mp4", text(rows().get(0), R.id.phone_video_name));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_video_empty).getVisibility());
    }

    @Test
    public void firstRunAsksLocationThenStorageAndCopiesTheDemoVideos() {
        // An empty flag together with denied permissions makes open() show the first-run dialog.
        PreferenceUtil.commitString("checkPermission", "");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        // The dialog's confirm button starts the location request first.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, grantAsked());
        // The flag is already set once location is granted, before storage is asked for.
        assertEquals("1", PreferenceUtil.getString("checkPermission", ""));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, grantAsked());
        // After storage is granted, two demo videos are copied into VOC/ACCIDENT and listed.
        waitForRows(2);
        assertTrue(new File(sd, "VOC/ACCIDENT/四目演示视频.mp4").length() > 0);
        assertTrue(new File(sd, "VOC/ACCIDENT/双目演示视频.mp4").length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_video_empty).getVisibility());
    }

    /** Grants what the screen asked for last, as the system answers; the first permission asked. */
    String grantAsked() {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // An int array of zeros is all PackageManager.PERMISSION_GRANTED, so every asked
        // permission reads as granted.
        activity.onRequestPermissionsResult(0, asked, new int[asked.length]);
        // Idles so the screen's follow-up, such as the next request or the copy, runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return asked[0];
    }

    @Test
    public void playsALocalVideoTellingAccidentClipsApart() throws Exception {
        // The accident clip is newer, so it is row 0 and the trip clip is row 1.
        video(new File(sd, "VOC/ACCIDENT"), "acc.mp4", 1_700_000_000_000L, 10);
        video(new File(sd, "VOC"), "trip.mp4", 1_600_000_000_000L, 10);
        open();
        waitForRows(2);
        for (int i = 0; i < 2; i++) {
            rows().get(i).findViewById(R.id.ll_video).performClick();
            // getNextStartedActivity consumes the intent, so the second pass sees only its own
            // click.
            Intent play = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(1, play.getIntExtra("phone", 0));
            assertEquals(i == 0 ? "acc.mp4" : "trip.mp4", play.getStringExtra("video_play"));
            // phone is 1 for both clips, while is_recorder is 1 only for the file under
            // VOC/ACCIDENT; the -1 default makes a missing extra fail.
            assertEquals(i == 0 ? 1 : 0, play.getIntExtra("is_recorder", -1));
        }
    }

    @Test
    public void deletesAVideoAfterConfirmingAndRescans() throws Exception {
        // gone.mp4 is newer, so the delete button in row 0 targets it.
        File gone = video(new File(sd, "VOC"), "gone.mp4", 1_700_000_000_000L, 10);
        video(new File(sd, "VOC"), "kept.mp4", 1_600_000_000_000L, 10);
        open();
        waitForRows(2);
        rows().get(0).findViewById(R.id.button_delete).performClick();
        // The file stays on disk until the dialog's positive button is pressed.
        confirm();
        assertFalse(gone.exists());
        assertEquals("文件已成功删除！", ShadowToast.getTextOfLatestToast());
        // The delete is followed by a rescan that leaves one row.
        waitForRows(1);
        assertEquals("kept.mp4", text(rows().get(0), R.id.phone_video_name));
    }

    @Test
    @Config(application = QiniuApp.class)
    public void sharesAnAccidentClipThroughQiniuToWeChat() throws Exception {
        List<Object> sent = new ArrayList<>();
        IWXAPI real = Application.wxapi;
        // Wraps the app's IWXAPI: sendReq is recorded and answers true, the value List.add
        // returns, while every other method is passed on to the real object.
        Application.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add(args[0]) : method.invoke(real, args));
        try {
            File clip = video(new File(sd, "VOC/ACCIDENT"), "crash.mp4", 1_700_000_000_000L, 3000);
            video(new File(sd, "VOC"), "trip.mp4", 1_600_000_000_000L, 10);
            open();
            waitForRows(2);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Row 1 is trip.mp4, outside VOC/ACCIDENT, so sharing it only shows the toast checked
            // next.
            rows().get(1).findViewById(R.id.button_share).performClick();
            assertEquals("只有截取的事故小视频才可以分享哦！", ShadowToast.getTextOfLatestToast());

            // Row 0 is crash.mp4, the accident clip, whose share frame is visible.
            View share = rows().get(0).findViewById(R.id.fl_share);
            assertEquals(View.VISIBLE, share.getVisibility());
            share.findViewById(R.id.button_share).performClick();
            // The share finishes asynchronously, so the test waits for sendReq before checking
            // that exactly one token was fetched from api.
            waitFor(() -> !sent.isEmpty());
            assertEquals(1, api.tokens.size());
            // The uploaded copy, found as share-1-1.mp4 in QiniuApp.folder, must match the
            // 3000-byte clip byte for byte.
            assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(QiniuApp.folder, "share-1-1.mp4").toPath()));
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
            // The video URL ends in that same object name, and the title is the clip's file name.
            assertEquals("http://cdn.dashcam.example/share-1-1.mp4", ((WXVideoObject) req.message.mediaObject).videoUrl);
            assertEquals("crash.mp4", req.message.title);
            assertTrue(req.transaction.startsWith("video"));
            // The latest dialog must be closed once the request has been sent.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restores the real IWXAPI and removes the upload folder even when an assertion fails,
            // since these are statics that later tests share; the folder is emptied first, as
            // delete removes only an empty directory.
            Application.wxapi = real;
            QiniuApp.upload.stop();
            for (File f : QiniuApp.folder.listFiles()) f.delete();
            QiniuApp.folder.delete();
        }
    }

    @Test
    public void customerServiceLogsTheConsultThenDialsTheDealer() {
        // cusphone supplies the number to dial, and servicecode goes into the consult log.
        PreferenceUtil.commitString("cusphone", "4000000001");
        PreferenceUtil.commitString("servicecode", "S0001");
        open();
        activity.findViewById(R.id.customerLay).performClick();
        // The dial intent is started asynchronously, after the consult is logged, so the test
        // polls for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000001", dial.getDataString());
        // TreeMap sorts the logged fields so the string is fixed: dealer comes from unitcode
        // U0001, with personcode P0001 and servicecode S0001.
        assertEquals("{dealer=U0001, personcode=P0001, servicecode=S0001}", new TreeMap<>(api.consultLogs.get(0)).toString());
    }

    @Test
    public void helpOpensTheHelpText() {
        open();
        activity.findViewById(R.id.helpLay).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        // Starts HelpActivity with the captured intent to check what it shows: the first child of
        // its content view must be a TextView holding help_text.
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(screen.getString(R.string.help_text), ((TextView) content.getChildAt(0)).getText().toString());
    }

    // B7-B9 per model: the SSID tells the model; each model's device stand-in on 127.0.0.1

    static void connect(String ssid) {
        // Sets the SSID that WifiManager reports, then broadcasts a network change and idles so
        // the screen reads it and picks the model.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays out the list, clicks the view and runs queued main-thread work, then accepts the tip
     * dialog when confirm is true; it is false where a model opens its screen with no dialog.
     */
    void click(int id, boolean confirm) {
        rows();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (confirm) confirm();
    }

    String opened() {
        // Waits for a started activity and consumes it, so each call returns the next screen that
        // was opened.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    int visibility(int id) {
        // Lays out the list first, as click does, then reads the view's visibility.
        rows();
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void novatekPanelClockHeartbeatThenFilesAndSettingsAfterStoppingTheRecording() throws Exception {
        // The device server keeps its files in a fresh folder, and stop hands its shutdown to
        // tearDown.
        NovatekDevice device = NovatekDevice.start(tmp.newFolder());
        stop = device::stop;
        // Seeded before connect() so that the device answers with these values from the start.
        device.settings.put("2002", "0");
        device.settings.put("2007", "1");
        open();
        // Before any Wi-Fi connection, the connect-failure panel shows.
        assertEquals(View.VISIBLE, visibility(R.id.ll_connect_fail));
        // The SSID is given in quotes, as WifiManager reports SSIDs; the screen shows it without
        // them, as checked next.
        connect("\"C1_8A2F\"");
        assertEquals(View.GONE, visibility(R.id.ll_connect_fail));
        assertEquals("C1_8A2F", ((TextView) activity.findViewById(R.id.tv_wifi_sessionID)).getText().toString());
        // Waits until the device has received key 3006, then checks that key 3005 holds today's
        // date in yyyy-MM-dd.
        waitFor(() -> device.settings.containsKey("3006"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), device.settings.get("3005"));
        // These preferences must be filled once the connection is made.
        assertEquals("1080", PreferenceUtil.getString("picture", ""));
        assertEquals("on", PreferenceUtil.getString("audio", ""));

        click(R.id.rl_dvr_video, true);
        assertEquals(VorangeDvrFiles.class.getName(), opened());
        assertEquals("0", device.settings.get("2001"));
        // indexOf compares first positions in the device's request log, which fixes 3024 before
        // 2001 with par=0.
        assertTrue(device.received.indexOf("/?custom=1&cmd=3024") < device.received.indexOf("/?custom=1&cmd=2001&par=0"));
        click(R.id.rl_setting, true);
        assertEquals(VorangeDvrSetting.class.getName(), opened());
        // A fresh setting screen shows the saved values, and the T7-only block stays hidden for
        // this model.
        VorangeDvrSetting setting = Robolectric.buildActivity(VorangeDvrSetting.class).setup().get();
        assertEquals("1080", ((TextView) setting.findViewById(R.id.tv_picture)).getText().toString());
        assertEquals("off", ((TextView) setting.findViewById(R.id.tv_automatic_rec)).getText().toString());
        assertEquals(View.GONE, setting.findViewById(R.id.ll_t7).getVisibility());

        // Waits for the device to receive 3016 before the connection is dropped.
        waitFor(() -> device.received.contains("/?custom=1&cmd=3016"));
        // An SSID with no model prefix brings the failure panel back.
        connect("\"home\"");
        assertEquals(View.VISIBLE, visibility(R.id.ll_connect_fail));
    }

    @Test
    public void aitClockHeartbeatThenPlaybackForFilesAndTheTipForSettings() throws Exception {
        AitDevice ait = AitDevice.start(tmp.newFolder());
        stop = ait::stop;
        open();
        // The D2_ prefix picks this model, and this SSID is given without quotes.
        connect("D2_1234");
        waitFor(() -> ait.settings.containsKey("TimeSettings"));
        // TimeSettings must start with today's date written with $ separators, in the form
        // yyyy$MM$dd$.
        assertTrue(ait.settings.get("TimeSettings").startsWith(new SimpleDateFormat("yyyy$MM$dd$").format(new Date())));
        click(R.id.rl_dvr_video, true);
        assertEquals(VorangeDvrFiles.class.getName(), opened());
        // Opening the files leaves the device's Playback setting at "enter".
        assertEquals("enter", ait.settings.get("Playback"));
        // the files' fragment lays them out behind the status bar, with dark icons on it
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // Masking with flags checks only these three bits and ignores any others the window sets.
        assertEquals(flags, Robolectric.buildActivity(VorangeDvrFiles.class).setup().get().getWindow().getDecorView().getSystemUiVisibility() & flags);
        click(R.id.rl_setting, true);
        assertEquals(VorangeDvrSetting.class.getName(), opened());
        // Playback turns to "heartbeat" only some time after the setting screen opens, so the test
        // polls for it.
        waitFor(() -> "heartbeat".equals(ait.settings.get("Playback")));
    }

    @Test
    public void t7ClockSyncListAndItsOwnSettingScreens() throws Exception {
        T7Device t7 = T7Device.start(tmp.newFolder());
        stop = t7::stop;
        open();
        connect("T7_1234");
        // The first record the device keeps is a JSON clock whose year and month must match now;
        // Calendar.MONTH counts from 0, hence the +1.
        waitFor(() -> !t7.settings.isEmpty());
        JSONObject time = new JSONObject(t7.settings.get(0));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), time.getInt("year"));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, time.getInt("month"));
        // T7 opens both files and settings without a tip dialog, so confirm is false.
        click(R.id.rl_dvr_video, false);
        assertEquals(T7VideoListActivity.class.getName(), opened());
        click(R.id.rl_setting, false);
        assertEquals(VorangeDvrSetting.class.getName(), opened());
        VorangeDvrSetting setting = Robolectric.buildActivity(VorangeDvrSetting.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_t7).getVisibility());
        // ids and screens pair by index: each setting entry must open the screen at the same
        // position.
        int[] ids = {R.id.tv_t7_pre_setting, R.id.tv_t7_car_model, R.id.tv_t7_remote_control};
        Class<?>[] screens = {T7PreSettingActivity.class, T7CarModelActivity.class, T7RemoteControlActivity.class};
        for (int i = 0; i < ids.length; i++) {
            setting.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void j1StopsRecordingBeforeSettingsAndOpensTheListWhenStopped() throws Exception {
        J1Device j1 = J1Device.start(tmp.newFolder());
        // The client from ClientManager.getClient() is reached statically, so tearDown closes it
        // along with the device.
        stop = () -> {
            ClientManager.getClient().close();
            j1.stop();
        };
        open();
        connect("J1_1234");
        // the uuid comes last of the access reply's notices, after the SD card's
        waitFor(() -> VLCApplication.getInstance().getUUID() != null);
        click(R.id.rl_setting, true);
        assertEquals(VorangeDvrSetting.class.getName(), opened());
        // Confirming the settings tip must have stopped the device's recording by the time the
        // screen opens.
        assertFalse(j1.recording);
        // With recording stopped, the files list opens with no dialog.
        click(R.id.rl_dvr_video, false);
        assertEquals(JieliVideoListActivity.class.getName(), opened());
    }

    @Test
    public void wifiSdCardFilesOpenTheMainMenuAfterTheTip() {
        open();
        // The B1_ prefix picks the Wi-Fi SD card model.
        connect("B1_1234");
        click(R.id.rl_dvr_video, true);
        assertEquals(MainMenuActivity.class.getName(), opened());
        // isReport in lc_device must have been written as false; the default of true makes a
        // missing value fail.
        assertFalse(activity.getSharedPreferences("lc_device", 0).getBoolean("isReport", true));
    }

    /** The app with its upload host pointed at the Qiniu upload stand-in (read at the app's start). */
    public static class QiniuApp extends Application {
        /**
         * Static fields let the test reach the folder and server that onCreate creates.
         */
        static File folder;
        static QiniuUpload upload;

        @Override
        public void onCreate() {
            try {
                folder = Files.createTempDirectory("qiniu").toFile();
                // Port 0 is passed here, and the port in use is read back through port() below.
                upload = new QiniuUpload(folder, 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // commit writes synchronously, so the host is stored before super.onCreate runs.
            getSharedPreferences("lc_device", MODE_PRIVATE).edit().putString("qiniu_up_host", "127.0.0.1:" + upload.port()).commit();
            super.onCreate();
        }
    }
}
