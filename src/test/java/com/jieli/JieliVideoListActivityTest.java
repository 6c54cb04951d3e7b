/*
 * Opens JieliVideoListActivity against a J1Device whose folder holds three short MP4 files with
 * JPEG covers, and checks grouping by hour, cover loading and caching, playback, download, delete
 * and the reaction to SD card notices. setUp fakes the Wi-Fi SSID, connects, and stops recording
 * before any screen opens; open builds the activity, waits for the expected row count and lays out
 * the list so view holders exist. The tests then click rows and buttons, idle the main looper and
 * read dialog and toast texts.
 */
package com.jieli;

import static com.jieli.JieliUtilTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.PlayerActivity;
import com.jieli.util.AppUtils;
import com.jieli.util.ClientManager;
import com.jieli.util.ThumbLoader;
import com.lc.device.R;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.videolan.libvlc.VLCApplication;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.J1Device;

/** F2–F7: JieliVideoListActivity against the J1 device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JieliVideoListActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private J1Device device;
    private File sd;
    private ActivityController<JieliVideoListActivity> controller;
    private JieliVideoListActivity activity;
    private RecyclerView list;

    /** A movie of the given length, recorded at time (yyyyMMddHHmmss), with a cover. */
    private void video(String name, String time, int seconds) throws Exception {
        // Writes only a moov box holding an mvhd box, enough for the file to carry a duration:
        // timescale 1000 and duration seconds*1000, so 60 gives 60 s.
        File f = new File(sd, name + ".mp4");
        // Sizes: 8 bytes of moov header plus a 28-byte mvhd (size, type, version/flags, creation,
        // modification, timescale, duration) make the 36 bytes.
        Files.write(f.toPath(), ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28)
                .put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).array());
        // The modification time is what the list groups by, so "20261217091000" places a in the
        // 09:00 group.
        f.setLastModified(new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime());
        BufferedImage cover = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics g = cover.getGraphics();
        g.setColor(new Color(color(name)));
        g.fillRect(0, 0, 64, 36);
        ImageIO.write(cover, "jpg", new File(sd, name + ".jpg"));
    }

    /** Each video's cover colour: a blue, b green, c red. */
    private static int color(String name) {
        // Shifts 0xFF into the low byte for 'a' (0x0000FF), the middle for 'b' (0x00FF00) and the
        // high byte for 'c' (0xFF0000).
        return 0xFF << (8 * (name.charAt(0) - 'a'));
    }

    /** The pixel is close to the cover colour of that video (a JPEG shifts it a little). */
    private static void assertColor(String name, int pixel) {
        // Compares each of the three colour bytes separately, allowing a difference under 40 for
        // JPEG loss.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(name, Math.abs(((pixel >> shift) & 0xFF) - ((color(name) >> shift) & 0xFF)) < 40);
    }

    @Before
    public void setUp() throws Exception {
        PreferenceUtil.commitString("device_host", "127.0.0.1");
        // Code reading the Wi-Fi connection sees an SSID starting with J1_.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("J1_1234");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        sd = tmp.getRoot();
        // One video per hour gives six rows, newest first: 0 header 11:00, 1 c, 2 header 10:00, 3
        // b, 4 header 09:00, 5 a.
        video("a", "20261217091000", 60);
        video("b", "20261217104000", 60);
        video("c", "20261217112000", 60);
        device = J1Device.start(sd);
        // Recording is stopped before a screen opens; the last test checks that destroying the
        // screen starts it again.
        JieliUtil.setJieliConnect();
        waitFor(() -> VLCApplication.getInstance().getDeviceSettingInfo().getRecordState() == 1);
        JieliUtil.stopJieliVideo(null);
        waitFor(() -> !device.recording);
    }

    @After
    public void tearDown() {
        // Null when a test never opened the screen or already destroyed it itself.
        if (controller != null) controller.pause().stop().destroy();
        ClientManager.getClient().close();
        device.stop();
    }

    /**
     * Waits for the adapter to reach the expected count before laying out, or the rows to inspect
     * would not be bound yet.
     */
    private void open(int items) throws Exception {
        controller = Robolectric.buildActivity(JieliVideoListActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.rv_video);
        waitFor(() -> list.getAdapter().getItemCount() == items);
        layout();
    }

    private void layout() {
        // A fixed 1080x3000 area is tall enough for all six rows to get view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
    }

    private View item(int position) {
        // Only rows bound by the last layout have a view holder; any other position makes this
        // throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) item(position).findViewById(id)).getText().toString();
    }

    /** The cell shows a saved cover (set from the cache or loaded from its file), not the default image. */
    private static boolean showsCover(ImageView img) {
        // A BitmapDrawable not created from the default mipmap counts as a cover, whether it came
        // from the cache or from a file.
        return img.getDrawable() instanceof BitmapDrawable && shadowOf(img.getDrawable()).getCreatedFromResId() != R.mipmap.video;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsByHourNewestFirstWithCoversAndPlays() throws Exception {
        open(6);
        // Row 0 is the 11:00 header and row 1 is c at 11:20:00; the 09:00 group ends the list at
        // row 5.
        assertEquals("2026.12.17 11:00", text(0, R.id.tv_title));
        assertEquals(" 11:20:00", text(1, R.id.video_date));
        assertEquals("2026.12.17 10:00", text(2, R.id.tv_title));
        assertEquals("2026.12.17 09:00", text(4, R.id.tv_title));
        assertEquals(" 09:10:00", text(5, R.id.video_date));

        // Covers are saved under the thumb path with the video's name, so c's cover lands in
        // c.jpg.
        File thumb = new File(AppUtils.getVideoThumbPath() + "c.jpg");
        ImageView cover = item(1).findViewById(R.id.video_img);
        waitFor(() -> thumb.isFile() && showsCover(cover));
        assertColor("c", ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(10, 10));
        // each cover is saved for its own video
        for (String name : new String[]{"a", "b", "c"}) {
            File saved = new File(AppUtils.getVideoThumbPath() + name + ".jpg");
            waitFor(() -> ThumbLoader.getInstance().getBitmap(saved.getPath()) != null);
            assertColor(name, ThumbLoader.getInstance().getBitmap(saved.getPath()).getPixel(10, 10));
        }

        // Row 1 is c, so the player gets c's file served on port 8080 of the device host.
        item(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/c.mp4", play.getStringExtra("video_play"));
    }

    @Test
    public void downloadsTheSelectedFileWithProgress() throws Exception {
        open(6);
        // Manage mode makes a row click select instead of play; row 3 is b.
        click(R.id.rb_manage);
        item(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_choice_number)).getText().toString());
        click(R.id.btn_download);
        File saved = new File(BitmapUtils.getSDPath() + "/VOC/b.mp4");
        // Waits for both the saved file and the dialog's 100% text, since the file can exist
        // before the progress finishes updating.
        waitFor(() -> saved.isFile() && "100%".equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_progress)).getText().toString()));
        assertArrayEquals(Files.readAllBytes(new File(sd, "b.mp4").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("下载完成", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_download)).getText().toString());
    }

    @Test
    public void downloadOfAFileGoneFromTheDeviceFailsAndKeepsNoFile() throws Exception {
        open(6);
        click(R.id.rb_manage);
        item(3).performClick();
        // b is removed from the device after selection but before the download starts, so the
        // request fails; no partial file may be left in VOC.
        assertTrue(new File(sd, "b.mp4").delete());
        click(R.id.btn_download);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "下载失败".equals(
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_download)).getText().toString()));
        assertFalse(new File(BitmapUtils.getSDPath() + "/VOC/b.mp4").exists());
    }

    @Test
    public void deviceWithoutVideosSaysSo() throws Exception {
        // An empty card yields zero rows and the toast saying the device has no media files.
        for (File f : sd.listFiles()) f.delete();
        open(0);
        waitFor(() -> "设备没有媒体文件".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deletesSelectedFilesWithProgressAndRegroups() throws Exception {
        open(6);
        click(R.id.rb_manage);
        // A header click selects its whole group, here c; with a from row 5, two files are
        // deleted, so progress reads 2 of /2.
        item(0).performClick();   // group 11:00 (c)
        item(5).performClick();   // a, the only file of group 09:00
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> "删除成功".equals(((TextView) progress.findViewById(R.id.tv_delete)).getText().toString()));
        assertEquals("2", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("/2", ((TextView) progress.findViewById(R.id.tv_video_size)).getText().toString());
        assertFalse(new File(sd, "a.mp4").exists() || new File(sd, "c.mp4").exists());
        assertTrue(new File(sd, "b.mp4").exists());
        // After regrouping only the 10:00 header and b remain, and the manage button returns to
        // its edit label.
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> "编辑".equals(((TextView) activity.findViewById(R.id.rb_manage)).getText().toString()));
    }

    @Test
    public void aFileTheDeviceCouldNotDeleteStaysListed() throws Exception {
        open(6);
        click(R.id.rb_manage);
        item(3).performClick();
        // With the card offline the delete fails and all six rows stay.
        device.setSdOnline(false);   // the card is taken out
        click(R.id.btn_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> "删除失败".equals(((TextView) progress.findViewById(R.id.tv_delete)).getText().toString()));
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aCellTakenByAVideoWithoutCoverShowsTheDefaultImage() throws Exception {
        open(6);
        ImageView old = item(1).findViewById(R.id.video_img);
        waitFor(() -> showsCover(old));
        // a newer video lands in c's cell
        video("d", "20261217113000", 60);
        assertTrue(new File(sd, "d.jpg").delete());   // the device has no cover for it yet
        // Setting the card online sends a notice; the list is requested again after a delay, so
        // the looper clock is advanced 100 ms per poll until seven rows appear.
        device.setSdOnline(true);   // the list is asked for again a second after the notice
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 7;
        });
        layout();
        assertEquals(" 11:30:00", text(1, R.id.video_date));
        ImageView cover = item(1).findViewById(R.id.video_img);
        // The reused cell must fall back to the default image instead of keeping c's cover.
        assertEquals(R.mipmap.video, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sdCardStatusRequestsTheListAgainWithoutDuplicates() throws Exception {
        open(6);
        File thumbs = new File(AppUtils.getVideoThumbPath());
        // Waits for the three covers to be saved and then deletes them, so the covers must be
        // requested again after the card returns.
        waitFor(() -> thumbs.list() != null && thumbs.list().length == 3);
        for (File f : thumbs.listFiles()) f.delete();
        device.setSdOnline(false);
        waitFor(() -> !VLCApplication.getInstance().isSdcardExist());
        // Advances the looper clock one second so the delayed toast asking to check the SD card is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("请检测SD卡", ShadowToast.getTextOfLatestToast());

        device.setSdOnline(true);
        waitFor(() -> VLCApplication.getInstance().isSdcardExist());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the covers are asked for again once the new list is grouped
        waitFor(() -> device.received.stream().filter(r -> r.startsWith("MULTI_COVER_FIGURE")).count() == 2);
        assertEquals(6, list.getAdapter().getItemCount());

        // Destroying the screen should restart recording on the device.
        controller.pause().stop().destroy();
        controller = null;
        waitFor(() -> device.recording);
    }
}
