/*
 * Shared helpers for the VorangeDvrFiles tests. open() sets the device host and the Wi-Fi
 * connection and builds the screen, waitFor polls a condition while it drives the main looper, and
 * the other helpers click rows and views, read texts and dialogs, and pull up to load more. Files
 * are made by file() in the TemporaryFolder rule's directory, so each test starts from an empty
 * tree. open() must run before any helper that uses controller or rv.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens VorangeDvrFiles on a dashcam Wi-Fi against a device stand-in on 127.0.0.1. */
abstract class DvrFilesTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<VorangeDvrFiles> controller;
    RecyclerView rv;

    /** A file of the given size whose time is "yyyy/MM/dd HH:mm". */
    static File file(File dir, String name, String time, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // setLength gives the file its size without writing any data, so multi-megabyte files
            // are quick to make.
            raf.setLength(size);
        }
        // The pattern has no seconds, so every file's time ends in :00, matching row texts such as
        // 12:50:00; the time is parsed in the default time zone.
        f.setLastModified(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(time).getTime());
        return f;
    }

    /** Picasso keeps its first instance, whose dispatcher thread ends with each test. */
    @After
    public void forgetPicasso() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // With the static field cleared, the next use builds a new instance with a live
        // dispatcher.
        singleton.set(null, null);
    }

    VorangeDvrFiles open(String ssid) {
        // Sets the device address preference to the loopback address that the tests' servers
        // listen on.
        PreferenceUtil.commitString("device_host", "127.0.0.1");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The SSID in the shadow WifiManager's connection info is what the tests vary: C1_0001 for
        // the Novatek tests, C5_0001 and D2_0001 for the AIT ones.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        controller = Robolectric.buildActivity(VorangeDvrFiles.class).setup();
        rv = controller.get().findViewById(R.id.rv_video);
        return controller.get();
    }

    static void waitFor(BooleanSupplier done) {
        // The 30-second deadline uses wall-clock time because the server works on real threads.
        // Each round runs 50 ms of main-looper time, then sleeps 20 ms so those threads can
        // answer.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last round posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitForItems(int count) {
        waitFor(() -> rv.getAdapter().getItemCount() == count);
    }

    /** The texts of view id in the list's items, in order (the list is laid out tall enough). */
    List<String> texts(int id) {
        // Laying the list out 20000 px tall binds every row, so each position has a holder. Rows
        // without the id are skipped, which is how tv_title yields only the hour headers.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    void click(int position) {
        // texts() is called only for its layout pass, so the row at position has a holder to
        // click.
        texts(R.id.tv_title);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clickView(int id) {
        controller.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull up on the refresh layout with the list scrolled to its end. */
    void pullUp() {
        View layout = controller.get().findViewById(R.id.sr_layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        // The list is scrolled to its last row and laid out again so the scroll takes effect
        // before the drag starts.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        // The drag goes from y = 600 to y = 300, moving the finger 300 px up; all three events
        // share one timestamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            MotionEvent event = MotionEvent.obtain(t, t, e[0], 200, e[1], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
