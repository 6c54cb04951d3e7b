/*
 * End-to-end tests of the T7 settings, car model and remote control screens against the local
 * device set up in T7Base. Each test builds an activity and uses waitFor until the device's
 * replies reach the views. It then acts through clicks, popups and wheel drags, and checks both
 * the screen and what the device recorded in preferences(), settings or its folder. Several tests
 * stop the device part way through to see how a screen handles a missing answer. One test points
 * the model list at a closed port to reach the cached copy.
 */
package com.t7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;
import com.t7.util.UIModel;
import com.t7.view.T7ColorSetView;
import com.t7.view.T7UiSetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class T7Test extends T7Base {
    @Test
    public void switchTogglePostsTheOppositeValueAndReloads() throws Exception {
        T7PreSettingActivity a = Robolectric.buildActivity(T7PreSettingActivity.class).setup().get();
        // Id 37 is stored as true, so the switch first shows the checked image.
        waitFor(() -> imageRes(a, R.id.switch37) == R.mipmap.radio_checked);
        a.findViewById(R.id.switch37).performClick();
        waitFor(() -> imageRes(a, R.id.switch37) == R.mipmap.radio_check);
        // The tap posts the opposite value, and the reload then shows the switch unchecked.
        assertTrue(device.preferences().contains("{\"id\":37,\"value\":false}"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // with no preferences loaded (the device unreachable), taps send nothing and open no picker
        device.stop();
        T7PreSettingActivity b = Robolectric.buildActivity(T7PreSettingActivity.class).setup().get();
        b.findViewById(R.id.switch37).performClick();
        b.findViewById(R.id.txt93).performClick();
        // No popup window has been created in this test, so any picker opening would make this
        // non-null.
        assertNull(popup());
        // the failed load is told, and answered within this test
        waitFor(() -> "连接失败，请检查您的网络连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSettingTheDeviceDoesNotAnswerIsToldFailedOnce() throws Exception {
        T7PreSettingActivity a = Robolectric.buildActivity(T7PreSettingActivity.class).setup().get();
        waitFor(() -> imageRes(a, R.id.switch37) == R.mipmap.radio_checked);
        device.stop();
        ShadowToast.reset();
        a.findViewById(R.id.switch37).performClick();
        // The device stops after the load, so only the post fails, and exactly one toast reports
        // it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void chosenValuesArePostedAndConfirmingUnscrolledKeepsTheCurrentOne() throws Exception {
        T7PreSettingActivity a = Robolectric.buildActivity(T7PreSettingActivity.class).setup().get();
        // Id 36 holds index 1, which the screen shows as the second list item, "mid".
        waitFor(() -> "mid".equals(text(a.getWindow().getDecorView(), R.id.txt36)));
        // value text list: one row down from "3" is "5"
        a.findViewById(R.id.txt93).performClick();
        // The wheel opens on "3"; one row down reaches "5", and the text value itself is posted.
        drag(popup().getContentView().findViewById(R.id.loopView), 1);
        popup().getContentView().findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "5".equals(text(a.getWindow().getDecorView(), R.id.txt93)));
        // index list, confirmed without scrolling: the wheel's start (1) is sent, not item 0
        ShadowToast.reset();
        a.findViewById(R.id.txt36).performClick();
        // Confirming without a drag sends the stored index 1, not the wheel's first item.
        popup().getContentView().findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(device.preferences().contains("{\"id\":36,\"value\":1,"));
        // The label still reads "mid" after the confirm.
        assertEquals("mid", text(a.getWindow().getDecorView(), R.id.txt36));
    }

    @Test
    public void carModelDownloadSyncDeleteAndCachedList() throws Exception {
        T7CarModelActivity a = Robolectric.buildActivity(T7CarModelActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.phone_video_list);
        waitFor(() -> row(rv, 0) != null);
        assertEquals("Model A", text(row(rv, 0), R.id.titleTxt));
        // The download is written to VOC under external storage, and the sync button appearing
        // marks it finished.
        row(rv, 0).findViewById(R.id.downBtn).performClick();
        File model = new File(sd, "VOC/car1.bin");
        waitFor(() -> row(rv, 0).findViewById(R.id.sysnBtn).getVisibility() == View.VISIBLE);
        assertEquals("model bytes", read(model));

        row(rv, 0).findViewById(R.id.sysnBtn).performClick();
        // Sync uploads the file into the device's upload folder and records the chosen car in its
        // settings.
        waitFor(() -> device.settings.contains("{\"car\":\"car1.bin\"}"));
        assertEquals("model bytes", read(new File(folder, "upload/car1.bin")));

        row(rv, 0).findViewById(R.id.delBtn).performClick();
        clickPositive();
        // Confirming the delete dialog removes the local file and brings back the download button.
        assertFalse(model.exists());
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.downBtn).getVisibility());

        // the models server unreachable: the list cached from the last load is shown
        int closed;
        // Binding port 0 takes a free port; closing it at once leaves a port with no listener, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        PreferenceUtil.commitString("t7_models_url", "http://127.0.0.1:" + closed + "/web/models");
        T7CarModelActivity b = Robolectric.buildActivity(T7CarModelActivity.class).setup().get();
        RecyclerView rv2 = b.findViewById(R.id.phone_video_list);
        waitFor(() -> row(rv2, 0) != null);
        // The second screen shows the list from the first load, read from the cache.
        assertEquals("Model A", text(row(rv2, 0), R.id.titleTxt));
    }

    @Test
    public void carModelsWithoutADataArrayOrWithAnUnreadableCacheShowNoRows() throws Exception {
        // A reply without a data array gives no rows.
        write(new File(folder, "models.json"), "{\"result\":0}");
        T7CarModelActivity a = Robolectric.buildActivity(T7CarModelActivity.class).setup().get();
        // The progress dialog closing marks the end of the load.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(row(a.findViewById(R.id.phone_video_list), 0));
        // the models server unreachable, with a cached reply that does not parse
        PreferenceUtil.commitString("T7_CARMODEL", "<html>");
        device.stop();
        T7CarModelActivity b = Robolectric.buildActivity(T7CarModelActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(row(b.findViewById(R.id.phone_video_list), 0));
    }

    @Test
    public void remoteControlAndPickersBindTheirViewsAndReturnChoices() throws Exception {
        // A 40 by 30 still replaces the newest recording's image, so a 40-pixel-wide bitmap in
        // leftImg shows the frame came from the device.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "2024_05_01-11_05_00.jpg"));
        T7RemoteControlActivity a = Robolectric.buildActivity(T7RemoteControlActivity.class).setup().get();
        ImageView frame = a.findViewById(R.id.leftImg);
        waitFor(() -> frame.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth() == 40);
        int[] ids = {R.id.crameLay, R.id.screenLay, R.id.openLay, R.id.homeLay, R.id.menuLay, R.id.backLay,
                R.id.upImg, R.id.leftImg, R.id.rightImg, R.id.downImg, R.id.okTxt};
        for (int id : ids) {
            // The entry name is the assertion message, so a failure names the view that lacks a
            // listener.
            assertTrue(a.getResources().getResourceEntryName(id), a.findViewById(id).hasOnClickListeners());
        }

        Object[] got = new Object[1];
        View anchor = a.findViewById(R.id.okTxt);
        List<UIModel> models = Arrays.asList(new UIModel(4, "A"), new UIModel(7, "B"), new UIModel(9, "C"));
        // The last argument, 9, selects the model whose first value is 9, so confirming without a
        // drag returns the third item.
        new T7UiSetView(a, v -> got[0] = v.getTag(), models, 9).showAtLocation(anchor, Gravity.CENTER, 0, 0);
        popup().getContentView().findViewById(R.id.confirmBtn).performClick();
        assertSame(models.get(2), got[0]);
        new T7UiSetView(a, v -> got[0] = v.getTag(), models, 9).showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // Dragging two rows back from the third item reaches the first.
        drag(popup().getContentView().findViewById(R.id.loopView), -2);
        popup().getContentView().findViewById(R.id.confirmBtn).performClick();
        assertSame(models.get(0), got[0]);

        got[0] = null;
        new T7ColorSetView(a, v -> got[0] = v.getTag(), "FF0000").showAtLocation(anchor, Gravity.CENTER, 0, 0);
        View color = popup().getContentView();
        color.findViewById(R.id.c4).performClick();
        // Tapping c4 sets the preview to opaque green and moves the first bar to 120.
        assertEquals(0xFF00FF00, ((ColorDrawable) color.findViewById(R.id.colorLay).getBackground()).getColor());
        assertEquals(120, ((SeekBar) color.findViewById(R.id.seek1)).getProgress());
        assertEquals(null, got[0]);
        // The listener is not called at once; it fires only after the main looper has run 200 ms,
        // and it receives the hex text without a hash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00FF00", got[0]);
        got[0] = null;
        color.findViewById(R.id.confirmBtn).performClick();
        // Confirm hands back the same colour at once.
        assertEquals("00FF00", got[0]);
    }
}
