/*
 * Robolectric tests of the short-video feed in DeviceActivity against a CloudApi server loaded
 * from a data file; before each test, the base URL, unit code and person code are set in
 * preferences. open() builds the activity and finds the fragment, list and refresh layout. Tests
 * then pull the layout to refresh or load more, watch the row count and the empty view, and read
 * the logs the server recorded in readLogs. Changing the base URL preference mid-test changes the
 * following requests, which is how tests make loads fail and then succeed.
 */
package com.example.administrator.lc_dvr.module.lc_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.DeviceActivity;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.CloudApi;

/** The unit's short-video feed in the hub (DeviceActivity's activity_device), against the cloud API stand-in (23 videos of unit U0001). */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {
    private CloudApi api;
    private ActivityController<DeviceActivity> controller;
    private DeviceActivity host;
    private VideoFragment fragment;
    private RecyclerView rc;
    private View srLayout;

    @Before
    public void setUp() throws Exception {
        // Pages hold 20 rows, so the 23 videos come as a page of 20 and a page of 3.
        api = CloudApi.start(new File("stubs/data/cloud-api.txt"), 0);
        PreferenceUtil.commitString("api_base_url", api.url());
        PreferenceUtil.commitString("unitcode", "U0001");
        PreferenceUtil.commitString("personcode", "P0001");
    }

    @After
    public void tearDown() {
        // Every test calls open(), so controller is set by the time this runs.
        controller.pause().stop().destroy();
        api.stop();
    }

    private void open() {
        controller = Robolectric.buildActivity(DeviceActivity.class).setup();
        host = controller.get();
        fragment = (VideoFragment) host.getSupportFragmentManager().findFragmentById(R.id.fg_video);
        rc = host.findViewById(R.id.rc_video);
        srLayout = host.findViewById(R.id.sr_layout);
    }

    private static void waitFor(BooleanSupplier done) {
        // The deadline uses 10 seconds of wall-clock time. Each round runs 50 ms of main-looper
        // time and sleeps 10 ms so the HTTP threads can answer, and a last 100 ms idle runs what
        // the final reply posted.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void waitForRows(int n) {
        waitFor(() -> rc.getAdapter().getItemCount() == n);
    }

    /** A finger pull on the refresh layout: down (dy > 0) refreshes, up (dy < 0) loads more. */
    private void pull(int dy) {
        long t = SystemClock.uptimeMillis();
        // Events start at y = 300 and end at 300 + dy, so pull(-300) drags 300 px up and pull(300)
        // drags 300 px down.
        srLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        srLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        srLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    private void scrollToEnd() {
        rc.scrollToPosition(rc.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Throws a NullPointerException if the row at position has not been laid out.
     */
    private String text(int position, int id) {
        return ((TextView) rc.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPageThenLoadMoreToTheEndAndRefresh() {
        open();
        waitForRows(20);
        assertEquals("Safe driving tip 1", text(0, R.id.tv_title));
        assertEquals("2024-05-01 09:00:00", text(0, R.id.tv_date));
        assertEquals("来源：U0001 service", text(0, R.id.tv_source));

        scrollToEnd();
        pull(-300);
        waitForRows(23);
        scrollToEnd();
        pull(-300);   // all 23 shown: no further page is asked for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(23, rc.getAdapter().getItemCount());

        // The list is scrolled back to the top so that the downward pull acts as a refresh.
        rc.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The refresh replaces the 23 rows with the first page's 20.
        pull(300);
        waitForRows(20);
        scrollToEnd();
        pull(-300);   // after a refresh the rest can be loaded again
        waitForRows(23);

        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("refreshVideo"));
        waitForRows(20);   // the broadcast reloads page 1 in place of the rows shown
    }

    @Test
    public void emptyViewWhenTheServerFailsAndATapReloads() {
        // Port 1 on the loopback address refuses the connection, so the first load fails.
        PreferenceUtil.commitString("api_base_url", "http://127.0.0.1:1/api/");
        open();
        View empty = host.findViewById(R.id.rl_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, rc.getAdapter().getItemCount());

        PreferenceUtil.commitString("api_base_url", api.url());
        // A tap on the empty view reloads from the restored URL.
        empty.performClick();
        waitForRows(20);
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void failedLoadMoreAndRefreshLeaveTheFeedUsable() {
        open();
        waitForRows(20);
        View empty = host.findViewById(R.id.rl_empty);
        PreferenceUtil.commitString("api_base_url", api.url() + "none/");   // answered 404
        scrollToEnd();
        pull(-300);
        // A failed load more shows the empty view, yet the next pull with the good URL ends at 23
        // rows, so the first 20 were kept.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        PreferenceUtil.commitString("api_base_url", api.url());
        pull(-300);
        waitForRows(23);   // load-more stopped and asked for page 2 again

        PreferenceUtil.commitString("api_base_url", "http://127.0.0.1:1/api/");
        rc.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(300);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        rc.scrollBy(0, 3000);   // no row is left bound to the emptied list
        assertEquals(0, rc.getChildCount());
    }

    @Test
    public void playReportsAReadLogAndTheStopClosesIt() {
        open();
        waitForRows(20);
        // Tapping the video view of row 0 starts playback and sends one read log for video 1 with
        // the person code and, as yet, no id.
        rc.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoview).performClick();
        waitFor(() -> api.readLogs.size() == 1);
        Map<String, String> log = api.readLogs.get(0);
        assertEquals("1", log.get("videoid"));
        assertEquals("P0001", log.get("personcode"));
        assertEquals(null, log.get("id"));
        for (int i = 0; i < 20; i++) {   // the reply with the log id reaches the fragment
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }

        // Hiding the fragment ends playback; the server then sees entry 0 updated with id 1 rather
        // than a second log.
        host.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        waitFor(() -> "1".equals(api.readLogs.get(0).get("id")));
        assertEquals(1, api.readLogs.size());
    }
}
