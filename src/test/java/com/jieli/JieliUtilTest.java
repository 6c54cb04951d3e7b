package com.jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;
import com.jieli.util.ClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.VLCApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.J1Device;

/** F1: connect, access and record control through JieliUtil against the J1 device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JieliUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private J1Device device;

    /**
     * Polls the condition, running pending main-looper tasks between checks so that callbacks
     * posted to the main thread can change the watched state; fails with an AssertionError after
     * 60 seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle so tasks queued alongside the state change have run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // Stored before connecting; the first test checks that the client's address equals this
        // host.
        PreferenceUtil.commitString("device_host", "127.0.0.1");
        device = J1Device.start(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // The client is obtained statically and so outlives the test; closing it here keeps one
        // test's link from reaching the next.
        ClientManager.getClient().close();
        device.stop();
    }

    @Test
    public void connectsStopsAndRestartsRecording() throws Exception {
        JieliUtil.setJieliConnect();
        // the uuid comes last of the access reply's notices
        waitFor(() -> VLCApplication.getInstance().getUUID() != null);
        // Connecting to a recording device leaves record state 1; a successful stop turns it into
        // 2, checked below.
        assertEquals(1, VLCApplication.getInstance().getDeviceSettingInfo().getRecordState());
        assertEquals("127.0.0.1", ClientManager.getClient().getAddress());
        assertTrue(device.received.get(0).startsWith("APP_ACCESS"));
        assertTrue(VLCApplication.getInstance().isSdcardExist());

        List<Object> results = new ArrayList<>();
        // The callback gets a Boolean: true once the device has stopped, false on failure.
        JieliUtil.stopJieliVideo(results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(true, results.get(0));
        assertFalse(device.recording);
        assertEquals(2, VLCApplication.getInstance().getDeviceSettingInfo().getRecordState());

        // Already connected and in standby: recording starts again.
        JieliUtil.setJieliConnect();
        waitFor(() -> device.recording);
    }

    @Test
    public void accessToADeviceInStandbyStartsRecording() throws Exception {
        // Starting in standby, the device should get exactly two messages: the access request,
        // then a start command.
        device.recording = false;
        JieliUtil.setJieliConnect();
        waitFor(() -> device.recording);
        assertEquals(2, device.received.size());
        assertEquals("VIDEO_CTRL status=1", device.received.get(1));
    }

    @Test
    public void stopWithoutSdCardReportsFailure() throws Exception {
        // With the card offline the connect exchange ends after the access message alone, so the
        // wait is on one received message rather than on the uuid.
        device.setSdOnline(false);
        JieliUtil.setJieliConnect();
        waitFor(() -> device.received.size() == 1);
        assertFalse(VLCApplication.getInstance().isSdcardExist());

        List<Object> results = new ArrayList<>();
        JieliUtil.stopJieliVideo(results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(false, results.get(0));
        assertTrue(device.recording);
        assertEquals("停止录像失败，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopThatCannotBeSentReportsFailure() throws Exception {
        JieliUtil.setJieliConnect();
        waitFor(() -> VLCApplication.getInstance().getDeviceSettingInfo().getRecordState() == 1);
        // Closing the client after connecting means the stop command cannot reach the device, so
        // the callback gets false and the device keeps recording.
        ClientManager.getClient().close();   // the link drops

        List<Object> results = new ArrayList<>();
        JieliUtil.stopJieliVideo(results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(false, results.get(0));
        assertTrue(device.recording);
    }
}
