/*
 * Shared setup for the T7 screen tests. Each test gets a temporary folder holding three recordings
 * with their stills, a preferences file, a car model list and one model file, with a T7Device
 * started over that folder and stopped after the test. setUp also points the stored device host
 * and model addresses at the local machine, clears Picasso's singleton and gives the shadow Wi-Fi
 * manager a connection with an SSID. The static helpers poll with waitFor while idling the main
 * looper, lay out RecyclerView rows, read views, and drive popups, dialogs and wheel drags.
 */
package com.t7;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.T7Device;

/** The T7 stand-in over a folder of recordings, preferences and car models; helpers. */
public abstract class T7Base {
    /**
     * JUnit creates the folder before each test and deletes it after, so files written in one test
     * never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    T7Device device;
    File folder;
    /**
     * This is Robolectric's external storage root; the tests look for downloaded models in its VOC
     * folder.
     */
    final File sd = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        folder = tmp.getRoot();
        for (String name : new String[]{"2024_05_01-10_00_01", "2024_05_01-10_30_00", "2024_05_01-11_05_00"}) {
            write(new File(folder, name + ".mp4"), "video " + name);
            write(new File(folder, name + ".jpg"), "jpg");
        }
        // There are three settings of different shapes: a boolean under id 37, an index 1 into a
        // three-item list under id 36, and under id 93 a text value "3" that is itself one of its
        // list's items.
        write(new File(folder, "preferences.json"), "[{\"id\":37,\"value\":true},{\"id\":36,\"value\":1,\"valueList\":[\"low\",\"mid\",\"high\"]},"
                + "{\"id\":93,\"value\":\"3\",\"valueList\":[\"1\",\"3\",\"5\"]}]");
        write(new File(folder, "models.json"), "{\"data\":[{\"name\":\"Model A\",\"src\":\"car1.bin\",\"version\":\"1.2\",\"size\":\"0.1\"}]}");
        write(new File(folder, "models/car1.bin"), "model bytes");
        device = T7Device.start(folder);
        // Picasso keeps its first instance, whose dispatcher thread ends with each test
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // Clearing the static field lets the next use of Picasso build a new instance with a live
        // dispatcher.
        picasso.set(null, null);
        // The host and both model addresses point at the local machine, where the device serves
        // its data.
        PreferenceUtil.commitString("device_host", "127.0.0.1");
        PreferenceUtil.commitString("t7_models_url", "http://127.0.0.1:8083/web/models");
        PreferenceUtil.commitString("t7_models_files", "http://127.0.0.1:8083/models/");
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("T7_1234");
        // The connection info is set on the shadow Wi-Fi manager so code asking for the current
        // SSID gets one.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    static void write(File f, String s) throws Exception {
        // Parent folders are made first so nested names such as models/car1.bin can be written; an
        // existing file is overwritten.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polling runs at most 800 times, 25 ms apart, which is about 20 seconds; each pause idles
        // the main looper so callbacks posted from network threads reach the views.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so one that is never met fails the
        // test instead of returning silently.
        assertTrue(condition.getAsBoolean());
    }

    /** The row at an adapter position, after a layout pass. */
    static View row(RecyclerView rv, int position) {
        // Without a measure and layout pass the RecyclerView binds no rows; 1080 by 4000 leaves
        // room for the first rows, and a position that was not laid out yields null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int imageRes(Activity a, int id) {
        // The shadow records which resource a drawable came from, so tests can compare an
        // ImageView against mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button's handler posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Drags a LoopView by the given number of rows (positive: to later items). */
    static void drag(View wheel, int rows) {
        // One row is taken as 32 scaled pixels; with a scaledDensity of 1, rows = 1 moves the
        // finger from y 200 up to 168, and rows = -2 moves it down to 264.
        float step = 32 * wheel.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        float y = 200, to = y - rows * step;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        // The down, move and up events are 50 ms apart, all at x 100, so the wheel sees one
        // vertical drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }
}
