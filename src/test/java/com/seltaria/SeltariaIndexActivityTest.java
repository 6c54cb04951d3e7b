/*
 * Exercises the light controller screen through the popup it shows on opening: the light switch,
 * seek bars, a colour ring, zone and mode choices, saved favourite colours, and the customer and
 * help links. Each test calls open() first. The helpers then read the light's state from labels on
 * the activity and read the controls from labels inside the popup. Bars are moved with setProgress
 * and released by calling the listener's stop-tracking hook by hand. Clicks idle the main looper
 * so posted work has run before each assertion, and favourites are kept in PreferenceUtil under
 * "color-list", where they outlive the activity.
 */
package com.seltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.administrator.lc_dvr.HelpActivity;
import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.lc.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeltariaIndexActivityTest {

    private SeltariaIndexActivity activity;
    private View popup;

    /**
     * The popup is shown after setup, so the main looper must be idled before the latest popup
     * window exists and is showing; its content view is then the root for every control lookup.
     */
    private void open() {
        activity = Robolectric.setupActivity(SeltariaIndexActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        popup = window.getContentView();
    }

    private String state(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        popup.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a bar to progress and lets it go. */
    private void release(int id, int progress) {
        SeekBar bar = popup.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so it is called directly as the
        // finger lifting, the moment the tests treat a value as applied.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * Red and green are only set; releasing blue afterwards applies all three, so rgb(2, 0, 0)
     * gives the colour #020000.
     */
    private void rgb(int r, int g, int b) {
        ((SeekBar) popup.findViewById(R.id.redSeek)).setProgress(r);
        ((SeekBar) popup.findViewById(R.id.greenSeek)).setProgress(g);
        release(R.id.blueSeek, b);
    }

    @Test
    public void lightSwitchTurnsTheLightOnAndOff() {
        open();
        assertEquals("灯光: 关", state(R.id.stateLight));
        click(R.id.lightControl);
        assertEquals("灯光: 开", state(R.id.stateLight));
        click(R.id.lightControl);
        assertEquals("灯光: 关", state(R.id.stateLight));
    }

    @Test
    public void soundAndBrightnessOfAllAndOfEachZone() {
        open();
        release(R.id.soundSeekBar, 30);
        assertEquals("音效: 30", state(R.id.stateSound));
        release(R.id.allSeekBar, 80);
        assertEquals("整体亮度: 80", state(R.id.stateAll));
        click(R.id.fenRadioLay);
        // Choosing per-zone brightness hides the overall bar's layout and shows the two zone bars
        // instead.
        assertEquals(View.GONE, popup.findViewById(R.id.allLightLay).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.fenLightLay).getVisibility());
        release(R.id.fenSeekBar1, 40);
        release(R.id.fenSeekBar2, 60);
        assertEquals("上区亮度: 40", state(R.id.stateTop));
        assertEquals("下区亮度: 60", state(R.id.stateBottom));
        // Setting the zones leaves the overall label at its earlier 80.
        assertEquals("整体亮度: 80", state(R.id.stateAll));
    }

    @Test
    public void colourPlateSetsTheColourOfTheChosenZone() {
        open();
        View plate = popup.findViewById(R.id.mViewPlate);
        // The plate needs a size before touches map to points on the ring; at 200 by 200 the
        // centre is (100, 100) and x 199 is the right edge.
        plate.layout(0, 0, 200, 200);
        touch(plate, 199, 100); // three o'clock of the ring: red
        // no zone chosen: bars and labels follow, the light does not
        assertEquals("请选择设置分区", ShadowToast.getTextOfLatestToast());
        // With no zone chosen the colour label stays blank, yet the red label and bar already show
        // 255.
        assertEquals("颜色:  ", state(R.id.stateColor));
        assertEquals("红(255)", text(R.id.redTxt));
        assertEquals(255, ((SeekBar) popup.findViewById(R.id.redSeek)).getProgress());

        click(R.id.topColorLay);
        touch(plate, 100, 199); // six o'clock, halfway from magenta to blue
        // Once the top zone is chosen, the colour label carries both the hex value and the zone
        // name.
        assertEquals("颜色: #8000FF 上区", state(R.id.stateColor));
        assertEquals("绿(0)", text(R.id.greenTxt));
        assertEquals("蓝(255)", text(R.id.blueTxt));
        touch(plate, 100, 100); // the centre picks nothing
        assertEquals("颜色: #8000FF 上区", state(R.id.stateColor));
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void modeIsTheOneChosen() {
        open();
        click(R.id.modelSLay);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.modelLay).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.colorLay).getVisibility());
        click(R.id.radio3);
        click(R.id.radio5);
        assertEquals("模式: 5", state(R.id.stateModel));
        // The radios act as one group: picking 5 after 3 unchecks 3.
        assertFalse(((RadioButton) popup.findViewById(R.id.radio3)).isChecked());
        assertTrue(((RadioButton) popup.findViewById(R.id.radio5)).isChecked());
    }

    @Test
    public void customerDialsTheDealerPhone() {
        open();
        click(R.id.customerLay);
        // With no dealer phone stored under "cusphone", the tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        PreferenceUtil.commitString("cusphone", "4001234567");
        click(R.id.customerLay);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the stored number as a tel: URI; ACTION_DIAL only opens the
        // dialer with it.
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void helpOpensHelpActivity() {
        open();
        click(R.id.helpLay);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesAreAddedKeptAndDeleted() {
        open();
        click(R.id.addColorBtn);
        // Adding before any colour has been picked is refused with a toast.
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
        click(R.id.topColorLay);
        for (int i = 1; i <= 9; i++) {
            // Nine colours, #010000 to #090000, are added for the top zone; with room for eight,
            // #010000 is dropped from the front.
            rgb(i, 0, 0);
            click(R.id.addColorBtn);
        }
        // eight at most: the oldest went
        assertEquals("#020000,#030000,#040000,#050000,#060000,#070000,#080000,#090000",
                PreferenceUtil.getString("color-list", ""));
        // #090000 is still the current colour, so adding it again gives the already-saved toast
        // instead of a duplicate.
        click(R.id.addColorBtn);
        assertEquals("您的喜欢中已收录了该颜色啦！", ShadowToast.getTextOfLatestToast());

        click(R.id.delColorBtn);
        assertEquals("请选择颜色", ShadowToast.getTextOfLatestToast());
        // colorLay1 is the first slot, #020000; deleting it leaves seven colours, so the eighth
        // slot turns invisible.
        click(R.id.colorLay1);
        click(R.id.delColorBtn);
        assertEquals("#030000,#040000,#050000,#060000,#070000,#080000,#090000",
                PreferenceUtil.getString("color-list", ""));
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.colorLay8).getVisibility());

        // kept for the next time: a long press sends a favourite to the light
        activity.finish();
        open();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.colorLay7).getVisibility());
        click(R.id.bottomColorLay);
        // After the deletion the second slot holds #040000, and the long press sends it to the
        // bottom zone just chosen.
        popup.findViewById(R.id.colorLay2).performLongClick();
        assertEquals("颜色: #040000 下区", state(R.id.stateColor));
    }
}
