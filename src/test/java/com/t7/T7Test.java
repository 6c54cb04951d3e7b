package com.t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;
import com.t7.util.UIModel;
import com.t7.view.T7ColorSetView;
import com.t7.view.T7UiSetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.T7Device;

@RunWith(RobolectricTestRunner.class)
public class T7Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private T7Device device;
    private File folder;
    private final File sd = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() throws Exception {
        folder = tmp.getRoot();
        for (String name : new String[]{"2024_05_01-10_00_01", "2024_05_01-10_30_00", "2024_05_01-11_05_00"}) {
            write(new File(folder, name + ".mp4"), "video " + name);
            write(new File(folder, name + ".jpg"), "jpg");
        }
        write(new File(folder, "preferences.json"), "[{\"id\":37,\"value\":true},{\"id\":36,\"value\":1,\"valueList\":[\"low\",\"mid\",\"high\"]},"
                + "{\"id\":93,\"value\":\"3\",\"valueList\":[\"1\",\"3\",\"5\"]}]");
        write(new File(folder, "models.json"), "{\"data\":[{\"name\":\"Model A\",\"src\":\"car1.bin\",\"version\":\"1.2\",\"size\":\"0.1\"}]}");
        write(new File(folder, "models/car1.bin"), "model bytes");
        device = T7Device.start(folder);
        PreferenceUtil.commitString("device_host", "127.0.0.1");
        PreferenceUtil.commitString("t7_models_url", "http://127.0.0.1:8083/web/models");
        PreferenceUtil.commitString("t7_models_files", "http://127.0.0.1:8083/models/");
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("T7_1234");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The row at an adapter position, after a layout pass. */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int imageRes(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void clickPositive() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Drags a LoopView by the given number of rows (positive: to later items). */
    private static void drag(View wheel, int rows) {
        float step = 32 * wheel.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        float y = 200, to = y - rows * step;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, to, 0));
    }

    @Test
    public void switchTogglePostsTheOppositeValueAndReloads() throws Exception {
        T7PreSettingActivity a = Robolectric.buildActivity(T7PreSettingActivity.class).setup().get();
        waitFor(() -> imageRes(a, R.id.switch37) == R.mipmap.radio_checked);
        a.findViewById(R.id.switch37).performClick();
        waitFor(() -> imageRes(a, R.id.switch37) == R.mipmap.radio_check);
        assertTrue(device.preferences().contains("{\"id\":37,\"value\":false}"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenValuesArePostedAndConfirmingUnscrolledKeepsTheCurrentOne() throws Exception {
        T7PreSettingActivity a = Robolectric.buildActivity(T7PreSettingActivity.class).setup().get();
        waitFor(() -> "mid".equals(text(a.getWindow().getDecorView(), R.id.txt36)));
        // value text list: one row down from "3" is "5"
        a.findViewById(R.id.txt93).performClick();
        drag(popup().getContentView().findViewById(R.id.loopView), 1);
        popup().getContentView().findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "5".equals(text(a.getWindow().getDecorView(), R.id.txt93)));
        // index list, confirmed without scrolling: the wheel's start (1) is sent, not item 0
        ShadowToast.reset();
        a.findViewById(R.id.txt36).performClick();
        popup().getContentView().findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(device.preferences().contains("{\"id\":36,\"value\":1,"));
        assertEquals("mid", text(a.getWindow().getDecorView(), R.id.txt36));
    }

    @Test
    public void remoteControlAndPickersBindTheirViewsAndReturnChoices() throws Exception {
        T7RemoteControlActivity a = Robolectric.buildActivity(T7RemoteControlActivity.class).setup().get();
        int[] ids = {R.id.crameLay, R.id.screenLay, R.id.openLay, R.id.homeLay, R.id.menuLay, R.id.backLay,
                R.id.upImg, R.id.leftImg, R.id.rightImg, R.id.downImg, R.id.okTxt};
        for (int id : ids) {
            assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).hasOnClickListeners());
        }

        Object[] got = new Object[1];
        View anchor = a.findViewById(R.id.okTxt);
        List<UIModel> models = Arrays.asList(new UIModel(4, "A"), new UIModel(7, "B"), new UIModel(9, "C"));
        new T7UiSetView(a, v -> got[0] = v.getTag(), models, 9).showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popup().getContentView().findViewById(R.id.confirmBtn).performClick();
        assertSame(models.get(2), got[0]);
        new T7UiSetView(a, v -> got[0] = v.getTag(), models, 9).showAtLocation(anchor, Gravity.CENTER, 0, 0);
        drag(popup().getContentView().findViewById(R.id.loopView), -2);
        popup().getContentView().findViewById(R.id.confirmBtn).performClick();
        assertSame(models.get(0), got[0]);

        got[0] = null;
        new T7ColorSetView(a, v -> got[0] = v.getTag(), "FF0000").showAtLocation(anchor, Gravity.CENTER, 0, 0);
        View color = popup().getContentView();
        color.findViewById(R.id.c4).performClick();
        assertEquals(0xFF00FF00, ((ColorDrawable) color.findViewById(R.id.colorLay).getBackground()).getColor());
        assertEquals(120, ((SeekBar) color.findViewById(R.id.seek1)).getProgress());
        assertEquals(null, got[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00FF00", got[0]);
        got[0] = null;
        color.findViewById(R.id.confirmBtn).performClick();
        assertEquals("00FF00", got[0]);
    }
}
