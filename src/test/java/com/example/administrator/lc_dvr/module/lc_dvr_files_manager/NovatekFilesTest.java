/*
 * Robolectric tests of VorangeDvrFiles on a Novatek dashcam, served by a NovatekDevice HTTP server
 * over the temporary card folder. setUp writes three .MOV files, a .JPG and a .MOV in an RO
 * subfolder, starts the server and opens the screen with SSID C1_0001. The list then holds only
 * the three top-level .MOV files under two hour headers. Tests check rows, selection, download,
 * delete and play, along with the values the server recorded in settings; reopen() and recreate()
 * cover loading again after the card or server changes.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import standin.NovatekDevice;

/** C1–C6: the Novatek dashcam's files (VorangeDvrFiles with VorangeDvrVideo). */
@RunWith(RobolectricTestRunner.class)
public class NovatekFilesTest extends DvrFilesTestBase {
    private NovatekDevice device;
    private File card;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        // The sizes 1572864 and 524288 bytes are 1.5 and 0.5 MB, shown as 1.5M and 0.5M; C.MOV's
        // 1024 bytes round to 0.0M.
        file(card, "B.MOV", "2024/05/01 10:05", 524288);
        file(card, "A.MOV", "2024/05/01 10:30", 1572864);
        // the last (oldest) file starts a new hour: its group is kept
        file(card, "C.MOV", "2024/05/01 09:15", 1024);
        file(card, "D.JPG", "2024/05/01 10:40", 10);
        file(new File(card, "RO"), "E.MOV", "2024/05/01 10:50", 10);
        device = NovatekDevice.start(card);
        open("C1_0001");
        // Two headers, 10:00 and 09:00, plus A, B and C make 5 items; D.JPG and RO/E.MOV are not
        // listed.
        waitForItems(5);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void listsPlaybackFilesByHourNewestFirstAfterSettingTheClock() {
        // On open the server received 3001 = 2, along with the phone's date for 3005 and its time
        // for 3006.
        assertEquals("2", device.settings.get("3001"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), device.settings.get("3005"));
        assertTrue(device.settings.get("3006").matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(asList("2024/05/01 10:00", "2024/05/01 09:00"), texts(R.id.tv_title));
        assertEquals(asList("10:30:00", "10:05:00", "09:15:00"), texts(R.id.video_date));
        assertEquals(asList("1.5M", "0.5M", "0.0M"), texts(R.id.video_size));
    }

    @Test
    public void selectsByGroupAndFileThenDownloadsOneWithProgress() throws Exception {
        clickView(R.id.rb_manage);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.fl_bottom).getVisibility());
        // Clicking header 0 selects its whole group, A and B: 2 files of 1.5M + 0.5M = 2.0M.
        // Download stays unclickable while two files are selected.
        click(0);
        assertEquals("2", text(R.id.tv_choice_number));
        assertEquals("（共2.0M）", text(R.id.tv_total_size));
        assertFalse(controller.get().findViewById(R.id.btn_download).isClickable());
        // Position 2 is B, so clicking it deselects B and leaves A alone at 1.5M.
        click(2);
        assertEquals("1", text(R.id.tv_choice_number));
        assertEquals("（共1.5M）", text(R.id.tv_total_size));

        File local = new File(BitmapUtils.getSDPath() + "/VOC/A.MOV");
        clickView(R.id.btn_download);
        waitFor(() -> "下载完成".equals(dialogText(R.id.tv_download)));
        assertEquals("100%", dialogText(R.id.tv_progress));
        assertEquals(1572864, local.length());
        // leaves edit mode 2 s later
        waitFor(() -> "编辑".equals(text(R.id.rb_manage)));

        // an existing copy is downloaded again only after confirming
        local.delete();
        local.createNewFile();
        clickView(R.id.rb_manage);
        click(1);
        clickView(R.id.btn_download);
        assertEquals(0, local.length());
        confirm();
        waitFor(() -> local.length() == 1572864);
    }

    @Test
    public void deletesTheSelectedFilesWithProgress() {
        clickView(R.id.rb_manage);
        // Positions 0 and 3 are headers, so 1 and 4 are A and C.
        click(1);
        click(4);
        clickView(R.id.btn_delete);
        confirm();
        waitFor(() -> "删除成功".equals(dialogText(R.id.tv_delete)));
        // The progress text counts the two deleted files.
        assertEquals("2", dialogText(R.id.tv_progress));
        assertFalse(new File(card, "A.MOV").exists());
        assertFalse(new File(card, "C.MOV").exists());
        assertTrue(new File(card, "B.MOV").exists());
        waitFor(() -> "编辑".equals(text(R.id.rb_manage)));
        // With C gone, the 09:00 group has no files and its header is dropped too.
        assertEquals(asList("2024/05/01 10:00"), texts(R.id.tv_title));
        assertEquals(asList("10:05:00"), texts(R.id.video_date));
    }

    @Test
    public void playsAFileFromTheDevice() {
        // Outside edit mode, a row click plays the file instead of selecting it.
        click(1);
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://127.0.0.1/CARDV/MOVIE/A.MOV", play.getStringExtra("video_play"));
        assertEquals("2024_0501_103000", PreferenceUtil.getString("playFileTime", ""));
    }

    /** Leaves the files as the hub does (it counts them unloaded on return) and opens them again. */
    private void reopen() {
        controller.pause().stop().destroy();
        PreferenceUtil.commitInt("isVideoData", 0);
        open("C1_0001");
    }

    @Test
    public void sortsALongListWithFilesOfTheSameTime() throws Exception {
        for (int i = 0; i < 48; i++) {
            // i % 3 gives 08:00, 08:01 and 08:02 in turn, 16 files at each minute.
            file(card, String.format("S%02d.MOV", i), "2024/05/01 08:0" + i % 3, 1024);
        }
        for (String name : asList("A.MOV", "B.MOV", "C.MOV")) new File(card, name).delete();
        reopen();
        waitForItems(1 + 48);
        List<String> dates = texts(R.id.video_date);
        // texts(video_date) holds only the 48 file rows, so index 0 must be the newest minute and
        // index 47 the oldest, whatever the order within a minute.
        assertEquals(asList("08:02:00", "08:00:00"), asList(dates.get(0), dates.get(47)));
    }

    @Test
    public void aCardWithoutVideosOrAFailedSwitchClosesTheHudWithAMessage() throws Exception {
        for (String name : asList("A.MOV", "B.MOV", "C.MOV", "D.JPG", "RO/E.MOV")) new File(card, name).delete();
        reopen();
        waitFor(() -> "暂无视频数据".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is no longer showing once the message has appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the reopened screen's request fails.
        device.stop();
        reopen();
        waitFor(() -> "文件列表读取失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the switch is tried again when the screen is made anew (e.g. turned)
        device = NovatekDevice.start(card);
        file(card, "A.MOV", "2024/05/01 10:30", 1024);
        controller.recreate();
        // recreate() makes a new activity, so rv must be fetched again; one header plus the new
        // A.MOV gives 2 items.
        rv = controller.get().findViewById(R.id.rv_video);
        waitForItems(2);
    }

    @Test
    public void leavingReturnsTheDeviceToMovieModeAndRecording() {
        // the title bar's back (closeVorangeDvrFiles)
        ((ViewGroup) controller.get().findViewById(R.id.rb_manage).getParent()).getChildAt(0).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Destroying the screen sets automatic_rec to 1 and sends 3001 = 1 and 2001 = 1, where
        // opening it had sent 3001 = 2.
        waitFor(() -> PreferenceUtil.getInt("automatic_rec", 0) == 1);
        assertEquals("1", device.settings.get("3001"));
        assertEquals("1", device.settings.get("2001"));
    }
}
