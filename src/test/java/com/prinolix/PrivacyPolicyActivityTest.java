/*
 * Drives the launcher's privacy notice and the protocol screen under Robolectric, checking which
 * activity each tap starts. The first test cuts the network, taps the policy link and then the
 * accept button, then taps the decline button on a second notice. The second test checks only the
 * protocol screen's text.
 */
package com.prinolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.administrator.lc_dvr.ProtocolContent;
import com.lc.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launcher's privacy notice and the protocol it links to (JOBS A1, H4). */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void noticeOpensTheProtocolEvenOfflineAndEitherAnswerLeadsToMain() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the app sees itself offline, which is what makes the link show
        // the network_off toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrivacyPolicyActivity notice = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertNull("no action bar over the notice's own title", notice.getSupportActionBar());
        notice.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(app.getString(R.string.network_off), ShadowToast.getTextOfLatestToast());
        // Even offline, the link still opens the protocol screen, so the toast is only a warning.
        assertEquals(ProtocolContent.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());

        notice.findViewById(R.id.tv_yes).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
        // Accepting finishes the notice after starting the main screen, so the decline path needs
        // a new notice.
        assertTrue(notice.isFinishing());

        // A fresh notice is built because the first one is already finishing.
        PrivacyPolicyActivity again = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        again.findViewById(R.id.tv_no).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void protocolScreenShowsTheProtocolText() {
        ProtocolContent protocol = Robolectric.buildActivity(ProtocolContent.class).setup().get();
        // The protocol screen's text view holds exactly the protocol_content string resource.
        assertEquals(protocol.getString(R.string.protocol_content),
                ((TextView) protocol.findViewById(R.id.tv_protocol_content)).getText().toString());
    }
}
