/*
 * Drives the T7 video list screen under Robolectric against the device from T7Base. It covers
 * loading and hourly grouping, a failed load, loss of the dashcam network, playback, edit mode
 * selection, download into the accident folder and teardown during a download. Each test builds a
 * fresh activity and waits for the RecyclerView to fill, since the list arrives asynchronously.
 * Idling the main looper runs posted UI updates before the views are read.
 */
package com.t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.module.lc_dvr_files_manager.PlayerActivity;
import com.lc.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class T7VideoListTest extends T7Base {
    /**
     * Returns once the list holds the default five rows: two hour headers and three recordings
     * (11:00 header, 11:05:00, 10:00 header, 10:30:00, 10:00:01), the layout that later row
     * indexes rely on.
     */
    private T7VideoListActivity videoList() throws Exception {
        T7VideoListActivity a = Robolectric.buildActivity(T7VideoListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_video);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        return a;
    }

    @Test
    public void listGroupsTheDeviceFilesByHourNewestFirst() throws Exception {
        // the oldest recording starts an hour of its own
        write(new File(folder, "2024_05_01-09_20_00.mp4"), "video");
        T7VideoListActivity a = Robolectric.buildActivity(T7VideoListActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_video);
        // One added file in a new hour adds two rows, its header and itself, so five becomes
        // seven.
        waitFor(() -> rv.getAdapter().getItemCount() == 7);
        // Headers show the hour as yyyy.MM.dd HH:00 and rows show the time in the file name, so
        // 2024_05_01-10_30_00.mp4 reads 10:30:00 under 2024.05.01 10:00; hours and the files
        // within them run newest first.
        assertEquals("2024.05.01 11:00", text(row(rv, 0), R.id.tv_title));
        assertEquals("11:05:00", text(row(rv, 1), R.id.video_date));
        assertEquals("2024.05.01 10:00", text(row(rv, 2), R.id.tv_title));
        assertEquals("10:30:00", text(row(rv, 3), R.id.video_date));
        assertEquals("10:00:01", text(row(rv, 4), R.id.video_date));
        assertEquals("2024.05.01 09:00", text(row(rv, 5), R.id.tv_title));
        assertEquals("09:20:00", text(row(rv, 6), R.id.video_date));
        // The .jpg of this recording is requested from the device's /dvr/ path, and waitFor allows
        // for that request arriving after the rows.
        waitFor(() -> device.requests.contains("/dvr/2024_05_01-10_00_01.jpg"));
    }

    @Test
    public void anUnreachableDeviceEndsTheLoadingWithAMessage() throws Exception {
        // With the device stopped before the screen opens, the list request fails.
        device.stop();
        Robolectric.buildActivity(T7VideoListActivity.class).setup();
        waitFor(() -> "文件列表读取失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog must be closed, not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void losingTheDashcamWifiClosesTheList() throws Exception {
        T7VideoListActivity a = videoList();
        // A network named Home stands for leaving the dashcam's Wi-Fi; the test only changes what
        // WifiManager returns, sends no broadcast, and polls until the screen finishes.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        waitFor(a::isFinishing);
    }

    @Test
    public void tappingAFilePlaysItFromTheDevice() throws Exception {
        T7VideoListActivity a = videoList();
        // Row 3 is the 10:30:00 recording, and the player gets its HTTP address on local port 8083
        // under /dvr/ in the video_play extra.
        row(a.findViewById(R.id.rv_video), 3).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8083/dvr/2024_05_01-10_30_00.mp4", intent.getStringExtra("video_play"));
    }

    @Test
    public void editModeCountsTheSelectionAndAllowsDownloadOfOneFileOnly() throws Exception {
        T7VideoListActivity a = videoList();
        RecyclerView rv = a.findViewById(R.id.rv_video);
        a.findViewById(R.id.rb_manage).performClick();
        // Row 2 is the 10:00 header, so in edit mode it selects both files of that hour, and with
        // two selected download stays disabled.
        row(rv, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.tv_choice_number));
        assertFalse(a.findViewById(R.id.btn_download).isClickable());
        // Tapping the selected 10:30:00 row again drops it, leaving one file and enabling
        // download.
        row(rv, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_choice_number));
        assertTrue(a.findViewById(R.id.btn_download).isClickable());
        // Leaving edit mode clears the selection count to zero.
        a.findViewById(R.id.rb_manage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.tv_choice_number));
    }

    @Test
    public void downloadAsksBeforeReplacingTheCopyInAccidentAndWritesIt() throws Exception {
        String name = "2024_05_01-11_05_00.mp4";
        File copy = new File(sd, "VOC/ACCIDENT/" + name);
        // An older copy already in VOC/ACCIDENT on the SD card triggers the replace question.
        write(copy, "old");
        T7VideoListActivity a = videoList();
        a.findViewById(R.id.rb_manage).performClick();
        // Row 1 is the 11:05:00 recording, the one matching the copy.
        row(a.findViewById(R.id.rv_video), 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_download).performClick();
        assertEquals("文件已存在，您是否要重新下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming starts the download, and its progress dialog becomes the newest alert dialog.
        clickPositive();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        View dialog = progress.getWindow().getDecorView();
        waitFor(() -> "下载完成".equals(text(dialog, R.id.tv_download)));
        assertEquals("100%", text(dialog, R.id.tv_progress));
        assertEquals("video 2024_05_01-11_05_00", read(copy));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast the app sent carries the written copy's path in its data URI.
        assertEquals(copy.getPath(), sent.get(sent.size() - 1).getData().getPath());
        // 2 s later the screen leaves edit mode
        waitFor(() -> "编辑".equals(text(a.getWindow().getDecorView(), R.id.rb_manage)));
    }

    @Test
    public void closingTheListCancelsARunningDownload() throws Exception {
        ActivityController<T7VideoListActivity> c = Robolectric.buildActivity(T7VideoListActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_video);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        c.get().findViewById(R.id.rb_manage).performClick();
        row(rv, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.btn_download).performClick();
        // The progress dialog's view is kept so it can still be read after the activity is
        // destroyed.
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // the screen turns off before the download has reported anything
        c.pause().stop().destroy();
        // a download left running would report within this time
        Thread.sleep(1500);
        // Idling runs anything a late download posted to the main looper, so an empty tv_download
        // shows nothing was reported.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(dialog, R.id.tv_download));
    }
}
