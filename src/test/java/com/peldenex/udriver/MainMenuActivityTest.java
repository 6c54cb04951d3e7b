/*
 * Runs MainMenuActivity and MainMenuFragment against a WiFiSdCard serving a folder of four files
 * with fixed sizes and times, and checks listing by hour, playback through HTTPService, download
 * into VOC, delete on the card's FAT image, failure paths and thread shutdown. setUp writes the
 * files, sets host, SSID and storage stats; open starts the card and builds the activity. The
 * local waitFor advances the looper clock as well as real time, so delayed tasks such as the
 * two-second exit from edit mode run while the tests wait. Rows are laid out on demand by texts
 * before they are read or clicked.
 */
package com.peldenex.udriver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;
import com.peldenex.wifi.api.DxtWiFi;
import com.varma.android.aws.service.HTTPService;

import de.waldheinz.fs.FsDirectoryEntry;
import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.util.FileDisk;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.WiFiSdCard;

/** MainMenuActivity (B1 files) against the Wi-Fi SD card stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WiFiSdCard card;
    private ActivityController<MainMenuActivity> controller;
    private RecyclerView rv;
    private File folder;

    /** A card holding a.mp4 (10:05), b.ts (10:55), c.mp4 (11:00) and notes.txt (11:30). */
    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder();
        // Each entry is name, time of day and size in bytes; notes.txt is not a video and should
        // never be listed.
        String[][] files = {{"a.mp4", "10:05", "300000"}, {"b.ts", "10:55", "1880"}, {"c.mp4", "11:00", "5000"}, {"notes.txt", "11:30", "10"}};
        for (String[] f : files) {
            byte[] b = new byte[Integer.parseInt(f[2])];
            // Seeding with the length gives each file the same bytes on every run.
            new Random(b.length).nextBytes(b);
            File file = new File(folder, f[0]);
            Files.write(file.toPath(), b);
            file.setLastModified(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2026/12/17 " + f[1]).getTime());
        }
        PreferenceUtil.commitString("device_host", "127.0.0.1");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("B1_1234");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Registers block counts for external storage, where VOC downloads are written, so storage
        // queries for it return values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    private void open(File cardFolder) throws Exception {
        card = WiFiSdCard.start(cardFolder, "");
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        rv = controller.get().findViewById(R.id.rv_video);
    }

    @After
    public void tearDown() {
        if (controller != null)
            controller.pause().stop().destroy();
        // Udriver.udriver is shared across tests, so its device is closed whether or not a test
        // opened a screen.
        Udriver.udriver.closeDevice(false);
        if (card != null)
            card.stop();
    }

    /**
     * Each round advances the main looper 50 ms of clock time and sleeps 20 ms of real time so
     * background threads progress; fails after 15 real seconds.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of view id in the list's items, in order. */
    private List<String> texts(int id) {
        // Lays out 480x20000 so every row is bound; rows without the given view, such as headers
        // for video_date, are skipped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            if (t != null)
                texts.add(t.getText().toString());
        }
        return texts;
    }

    private void listed() throws Exception {
        open(folder);
        // Five rows: 0 header 11:00, 1 c.mp4, 2 header 10:00, 3 b.ts, 4 a.mp4.
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
    }

    private void click(int position) {
        // Called only for its layout, so the clicked position has a view holder.
        texts(R.id.tv_title);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickView(int id) {
        controller.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the screen to leave edit mode, 2 s after a download or delete ends. Its timer would
     * otherwise click the closed screen's button in the next test, which clears the shared edit flag.
     */
    private void editModeLeft() {
        waitFor(() -> "编辑".equals(((TextView) controller.get().findViewById(R.id.rb_manage)).getText().toString()));
    }

    private static String dialogText(int id) {
        TextView t = ShadowDialog.getLatestDialog().findViewById(id);
        // Empty when the latest dialog lacks the view, letting waitFor keep polling instead of
        // throwing.
        return t == null ? "" : t.getText().toString();
    }

    private List<String> imageNames() throws Exception {
        // Reads the card's image as a FAT file system and collects the root directory's entry
        // names.
        FileDisk disk = new FileDisk(card.image(), true);
        List<String> names = new ArrayList<>();
        for (FsDirectoryEntry e : FatFileSystem.read(disk, true).getRoot())
            names.add(e.getName());
        disk.close();
        return names;
    }

    @Test
    public void listsTheCardsVideosGroupedByHourNewestFirst() throws Exception {
        listed();
        assertEquals(Arrays.asList("2026/12/17/11:00", "2026/12/17/10:00"), texts(R.id.tv_title));
        assertEquals(Arrays.asList("11:00:00", "10:55:00", "10:05:00"), texts(R.id.video_date));
        // Sizes 5000, 1880 and 300000 bytes show as 0.0M, 0.0M and 0.3M.
        assertEquals(Arrays.asList("0.0M", "0.0M", "0.3M"), texts(R.id.video_size));
    }

    @Test
    public void listsEachVideoOnceWhenOpenedAgainWhileTheListLoads() throws Exception {
        // the card is mounted and its files are being listed (the main thread has not run yet)
        open(folder);
        // Polls at most 300 times 50 ms for the card to be linked and its root directory read,
        // then waits one more second so the listing is under way before the screen closes.
        for (int i = 0; i < 300 && !(Udriver.udriver.isConnected() && DxtWiFi.sdCard.getRootDirectoryReady()); i++)
            Thread.sleep(50);
        Thread.sleep(1000);
        controller.pause().stop().destroy();
        // the new screen gets that listing and then its own link's
        controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        rv = controller.get().findViewById(R.id.rv_video);
        waitFor(() -> Udriver.udriver.isConnected() && DxtWiFi.sdCard.getRootDirectoryReady());
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList("2026/12/17/11:00", "2026/12/17/10:00"), texts(R.id.tv_title));
    }

    @Test
    public void playsAVideoThroughTheLocalHttpServer() throws Exception {
        // The service is destroyed in finally so its port is released even when an assertion
        // fails.
        ServiceController<HTTPService> service = Robolectric.buildService(HTTPService.class).create();
        try {
            // two folders deep on the card
            File deep = new File(folder, "DCIM/100B1/b.ts");
            deep.getParentFile().mkdirs();
            assertTrue(new File(folder, "b.ts").renameTo(deep));
            listed();
            click(3);
            waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
            Intent play = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals("http://127.0.0.1:8080/DCIM/100B1/b.ts", play.getStringExtra("video_play"));
            HttpURLConnection c = (HttpURLConnection) new URL(play.getStringExtra("video_play")).openConnection();
            // Requesting from byte 100 must give 206 and exactly the file's bytes from offset 100
            // on.
            c.setRequestProperty("Range", "bytes=100-");
            assertEquals(206, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                byte[] b = Files.readAllBytes(deep.toPath());
                assertArrayEquals(Arrays.copyOfRange(b, 100, b.length), in.readAllBytes());
            }
        } finally {
            service.destroy();
        }
    }

    @Test
    public void downloadsASelectedVideoToVocWithProgress() throws Exception {
        listed();
        clickView(R.id.rb_manage);
        // Row 4 is a.mp4, the 300000-byte file.
        click(4);
        assertEquals("1", ((TextView) controller.get().findViewById(R.id.tv_choice_number)).getText().toString());
        clickView(R.id.btn_download);
        waitFor(() -> "下载完成".equals(dialogText(R.id.tv_download)));
        assertEquals("100%", dialogText(R.id.tv_progress));
        assertArrayEquals(Files.readAllBytes(new File(folder, "a.mp4").toPath()),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "VOC/a.mp4").toPath()));
        // a second download counts its own 0-100%
        editModeLeft();
        clickView(R.id.rb_manage);
        // Row 1 is c.mp4; each sampled progress value must lie in 0-100, so counting on from the
        // first download would fail.
        click(1);
        clickView(R.id.btn_download);
        List<Integer> progress = new ArrayList<>();
        waitFor(() -> {
            String p = dialogText(R.id.tv_progress);
            if (!p.isEmpty())
                progress.add(Integer.parseInt(p.replace("%", "")));
            return "下载完成".equals(dialogText(R.id.tv_download));
        });
        assertTrue(progress.toString(), progress.stream().allMatch(p -> p >= 0 && p <= 100));
        assertEquals("100%", dialogText(R.id.tv_progress));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VOC/c.mp4").exists());
        editModeLeft();
    }

    @Test
    public void showsAFailedDownloadWhenTheCardIsGone() throws Exception {
        listed();
        clickView(R.id.rb_manage);
        click(1);
        // Stopping the card after selection makes the download fail, short of 100% and without a
        // file in VOC.
        card.stop();
        clickView(R.id.btn_download);
        waitFor(() -> "下载失败".equals(dialogText(R.id.tv_download)));
        assertTrue(!"100%".equals(dialogText(R.id.tv_progress)));
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "VOC/c.mp4").exists());
        editModeLeft();
    }

    @Test
    public void deletesTheSelectedVideosWithProgress() throws Exception {
        listed();
        clickView(R.id.rb_manage);
        click(1);
        click(4);
        assertEquals("2", ((TextView) controller.get().findViewById(R.id.tv_choice_number)).getText().toString());
        // c (5000 bytes) plus a (300000 bytes) makes 305000, shown as 0.3M.
        assertEquals("（共0.3M）", ((TextView) controller.get().findViewById(R.id.tv_total_size)).getText().toString());
        clickView(R.id.btn_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(dialogText(R.id.tv_delete)));
        assertEquals("2", dialogText(R.id.tv_progress));
        waitFor(() -> {
            try {
                // The image is read again on each poll until only b.ts and notes.txt remain in its
                // root.
                return imageNames().equals(Arrays.asList("b.ts", "notes.txt"));
            } catch (Exception e) {
                return false;
            }
        });
        // With c and a gone only the 10:00 header and b.ts remain, so one title.
        waitFor(() -> texts(R.id.tv_title).equals(Arrays.asList("2026/12/17/10:00")));
        editModeLeft();
    }

    @Test
    public void showsAFailedDeleteWhenTheCameraHoldsTheCard() throws Exception {
        listed();
        clickView(R.id.rb_manage);
        click(1);
        clickView(R.id.btn_delete);
        // The card reports its USB side as in use, and the status check runs before the confirm,
        // so the delete fails and c.mp4 stays on the image.
        card.usbOn = true;
        DxtWiFi.sdCard.chkPreWriteStatus();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除失败".equals(dialogText(R.id.tv_delete)));
        assertTrue(imageNames().contains("c.mp4"));
    }

    @Test
    public void theFragmentListsTheCardsVideosGroupedByHour() throws Exception {
        card = WiFiSdCard.start(folder, "");
        // A plain FragmentActivity hosts the fragment, so the listing comes from the fragment
        // alone.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            MainMenuFragment fragment = new MainMenuFragment();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            rv = fragment.getView().findViewById(R.id.rv_video);
            waitFor(() -> rv.getAdapter().getItemCount() == 5);
            assertEquals(Arrays.asList("2026/12/17/11:00", "2026/12/17/10:00"), texts(R.id.tv_title));
            assertEquals(Arrays.asList("11:00:00", "10:55:00", "10:05:00"), texts(R.id.video_date));
        } finally {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void theConnectThreadsEndWhenTheScreensCloseBeforeTheCardIsLinked() throws Exception {
        // Ended once no live thread is named Monitor.
        BooleanSupplier ended = () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "Monitor".equals(t.getName()));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // No card is started, so the screens close before any link exists; each time the Monitor
        // threads must end and the device stay unconnected.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainMenuFragment()).commitNow();
        host.pause().stop().destroy();
        waitFor(ended);
        assertTrue(!Udriver.udriver.isConnected());
        Robolectric.buildActivity(MainMenuActivity.class).create().destroy();
        waitFor(ended);
        assertTrue(!Udriver.udriver.isConnected());
    }

    @Test
    public void tellsOfAnUnformattedCard() throws Exception {
        // With no folder the card is not usable as FAT32, and the screen must say the TF card
        // needs formatting.
        open(null);
        waitFor(() -> "您TF卡格式不正确，请格式化为FAT32格式".equals(ShadowToast.getTextOfLatestToast()));
    }
}
