package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

import standin.AitDevice;

/** D1–D4: the AIT dashcam's files (VorangeDvrFiles with VorangeMediaVideoFragment). */
@RunWith(RobolectricTestRunner.class)
public class AitFilesTest extends DvrFilesTestBase {
    private AitDevice device;
    private File front;

    @Before
    public void setUp() throws Exception {
        front = new File(tmp.getRoot(), "Normal/F");
        // 20 files, 11:50 back to 11:31; the 18th (11:33, the first page's last) starts a new hour
        for (int i = 0; i < 20; i++) {
            // With i < 17 the time is 12:(50 - i), so F00 is 12:50 and F16 is 12:34; F17 to F19
            // are 11:33, 11:32 and 11:31. Sizes are 1024 * (i + 1) bytes, so F00 has 1024.
            file(front, String.format("F%02d.MOV", i), String.format("2024/05/01 %s", i < 17 ? "12:" + (50 - i) : "11:" + (50 - i)), 1024 * (i + 1));
        }
        file(new File(tmp.getRoot(), "Normal/R"), "R00R.MOV", "2024/05/01 08:00", 2048);
        device = AitDevice.start(tmp.getRoot());
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void pagesOf18WithThumbnailsThenLoadsMoreUntilNoneAreLeft() {
        open("C5_0001");
        // The first page holds 18 files, F00 to F17, under two hour headers, 12:00 and 11:00,
        // which makes 20 items.
        waitForItems(18 + 2);
        assertEquals(asList("2024.05.01 12:00", "2024.05.01 11:00"), texts(R.id.tv_title));
        assertEquals("12:50:00", texts(R.id.video_date).get(0));
        waitFor(() -> device.received.contains("/thumb/Normal/F//SD/Normal/F/F00.MOV"));

        pullUp();
        // The second page adds F18 and F19 with one more header: 20 files plus 3 headers.
        waitForItems(20 + 3);
        assertTrue(device.received.contains("/cgi-bin/Config.cgi?property=DCIM&format=all&count=18&backward=backward&from=18&action=dir"));
        // the page from 20 is empty; the pull after it only tells that all is loaded
        waitFor(() -> {
            pullUp();
            return "数据已经加载完毕！".equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(device.received.stream().anyMatch(r -> r.contains("from=20")));
        assertEquals(23, rv.getAdapter().getItemCount());
    }

    @Test
    public void aPageEndingInAnEmptyFileKeepsItsLastGroup() throws Exception {
        file(front, "F17.MOV", "2024/05/01 11:33", 0);
        open("C5_0001");
        // With F17 at zero bytes, the first page lists only F00 to F16 under the 12:00 header;
        // neither the empty file nor an 11:00 header is shown.
        waitForItems(1 + 17);
        assertEquals(asList("2024.05.01 12:00"), texts(R.id.tv_title));
    }

    @Test
    public void aFailedLoadMoreSaysSoAndCanBePulledAgain() throws Exception {
        open("C5_0001");
        waitForItems(20);
        // With the server stopped, the page request fails; once the server is started again, a
        // second pull loads the page the failed pull missed.
        device.stop();
        pullUp();
        waitFor(() -> "文件列表读取失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        device = AitDevice.start(tmp.getRoot());
        pullUp();
        waitForItems(23);
    }

    @Test
    public void leavingWhileTheListLoadsIsQuiet() throws Exception {
        open("C5_0001");
        waitForItems(20);
        controller.pause().stop().destroy();
        for (File f : front.listFiles()) f.delete();
        // a device slow to answer: a request that it is still reading holds the next ones
        try (Socket slow = new Socket("127.0.0.1", 80)) {
            slow.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
            open("C5_0001");
            controller.pause().stop().destroy();
        }
        // the empty page is answered after the screen is gone
        waitFor(() -> device.received.stream().filter(r -> r.contains("property=DCIM")).count() == 2);
        // Two seconds of main-looper time let any callback posted by that late reply run, and the
        // test fails if one of them throws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void d2TabSwitchDropsTheSelection() {
        open("D2_0001");
        waitForItems(20);
        clickView(R.id.rb_manage);
        click(1);
        clickView(R.id.backBtn);
        // The rear list shows one header and R00R.MOV; the selection made on the front list is not
        // carried over, so the count reads 0 and delete cannot be clicked.
        waitForItems(2);
        assertEquals("0", text(R.id.tv_choice_number));
        assertFalse(controller.get().findViewById(R.id.btn_delete).isClickable());
    }

    @Test
    public void d2SwitchesBetweenFrontAndRearLists() {
        open("D2_0001");
        waitForItems(20);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tabLay).getVisibility());
        clickView(R.id.backBtn);
        waitForItems(2); // a list of one file shows its row
        assertEquals(asList("08:00:00"), texts(R.id.video_date));
        waitFor(() -> device.received.contains("/thumb/Normal/R/R00R.MOV"));
        clickView(R.id.frontBtn);
        waitForItems(20);
    }

    @Test
    public void selectsDownloadsDeletesAndPlays() {
        open("C5_0001");
        waitForItems(20);
        clickView(R.id.rb_manage);
        // Position 0 is the 12:00 header, so position 1 is F00.
        click(1);
        assertEquals("1", text(R.id.tv_choice_number));
        clickView(R.id.btn_download);
        waitFor(() -> "下载完成".equals(dialogText(R.id.tv_download)));
        // F00 is 1024 bytes, so the copy in the VOC folder under the SD path must have that size.
        assertEquals(1024, new File(BitmapUtils.getSDPath() + "/VOC/F00.MOV").length());
        waitFor(() -> "编辑".equals(text(R.id.rb_manage)));

        clickView(R.id.rb_manage);
        // Position 18 is the 11:00 header, so 17 is F16 and 19 is F17.
        click(17);
        click(19);
        clickView(R.id.btn_delete);
        confirm();
        waitFor(() -> "删除成功".equals(dialogText(R.id.tv_delete)));
        // The delete request names the file by its card path, with each slash written as $.
        assertTrue(device.received.contains("/cgi-bin/Config.cgi?action=del&property=$SD$Normal$F$F16.MOV"));
        assertFalse(new File(front, "F16.MOV").exists());
        assertFalse(new File(front, "F17.MOV").exists());
        assertTrue(new File(front, "F15.MOV").exists());
        waitFor(() -> "编辑".equals(text(R.id.rb_manage)));
        assertEquals(asList("2024.05.01 12:00"), texts(R.id.tv_title));
        assertEquals(1 + 16, rv.getAdapter().getItemCount());

        click(1);
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1/SD/Normal/F/F00.MOV", play.getStringExtra("video_play"));
        // The saved play time is F00's 12:50:00 stamp in the form year_monthday_hourminutesecond.
        assertEquals("2024_0501_125000", PreferenceUtil.getString("playFileTime", ""));

        // the small download left the page's count: pulling up still asks for the files after 16
        pullUp();
        // from=16 matches the 16 files left in the list after two of the first page's 18 were
        // deleted.
        waitFor(() -> device.received.contains("/cgi-bin/Config.cgi?property=DCIM&format=all&count=18&backward=backward&from=16&action=dir"));
    }

    @Test
    public void setsTheDeviceTimeOnOpenAndExitsPlaybackOnLeave() {
        open("D2_0001");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> device.settings.containsKey("TimeSettings"));
        // The value is a four-digit year followed by five $-prefixed two-digit fields.
        assertTrue(device.settings.get("TimeSettings").matches("\\d{4}(\\$\\d\\d){5}"));
        controller.pause().stop().destroy();
        waitFor(() -> "exit".equals(device.settings.get("Playback")));
    }
}
