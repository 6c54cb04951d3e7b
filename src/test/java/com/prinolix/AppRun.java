/*
 * Starts the whole app under Robolectric for a manual run and prints what it shows instead of
 * asserting. run() points the app at a local CloudApi, opens the launcher screen, clicks tv_yes
 * and opens the screen that click starts. It then idles the main looper until the mini program has
 * loaded and replays each event from the events system property, printing the callback's answers
 * and any screens opened. open() builds and prints an activity, and print() walks its view tree.
 */
package com.prinolix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.administrator.lc_dvr.common.utils.PreferenceUtil;

import io.dcloud.feature.sdk.DCUniMPJSCallback;
import io.dcloud.feature.sdk.DCUniMPSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import standin.CloudApi;

/**
 * The app's start in its host (not a test; the README's start command): launches the launcher
 * against the cloud API stand-in, prints the screen, agrees, prints MainActivity's screen, then
 * plays the mini program: sends each event of -Devents="name=json;name=json" and prints the
 * answers, the screens opened and the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        // Serves the cloud answers from the listed data file; the preference below sends the app's
        // API calls to it.
        CloudApi api = CloudApi.start(new File("stubs/data/cloud-api.txt"), 0);
        PreferenceUtil.commitString("api_base_url", api.url());
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity, and open() builds it through resume.
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen.findViewById(R.id.tv_yes).performClick();
        System.out.println("-- tv_yes clicked");
        // The screen started by the click is read from the activity's shadow and opened in turn.
        open(shadowOf(screen).getNextStartedActivity());
        // Advances the main looper's clock by the SDK's load time so the mini program finishes
        // loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DCUniMPSDK.LOAD_MILLIS));
        System.out.println("mini program " + DCUniMPSDK.getInstance().appid + " at '" + DCUniMPSDK.getInstance().path + "'");
        // For example -Devents="a={};b=" sends a with "{}" and b with null.
        for (String event : System.getProperty("events", "").split(";")) {
            if (event.isEmpty()) continue;
            // Splits at the first "=" only, so the JSON may itself contain "=".
            String[] e = event.split("=", 2);
            System.out.println("-> event " + e[0] + " " + (e.length > 1 ? e[1] : ""));
            DCUniMPJSCallback callback = DCUniMPSDK.getInstance().sendEvent(e[0], e.length > 1 && !e[1].isEmpty() ? e[1] : null);
            // Sleeps and idles 100 times, about a second, so answers from background threads can
            // post back to the main thread.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("   answers: " + callback.invoked);
            // Drains every activity started during this event.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("   opened: " + next.getComponent().getClassName());
            }
        }
        // Prints the lc_device preferences the events have left behind.
        System.out.println("settings: " + app.getSharedPreferences("lc_device", Context.MODE_PRIVATE).getAll());
        api.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The component's class name is loaded reflectively, so any started activity can be built.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its layout exists before
        // printing.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== " + type.getName());
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    private static void print(View view, String indent) {
        // Returning here skips the view and its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's own package in Android resource ids, get an
        // entry name; for example 0x7f0a0123 >>> 24 is 0x7f.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        String type = view.getClass().getName();
        // && binds tighter than ||, so a view prints if it shows text, has an app id, or is of a
        // class under com. outside com.android.
        if (view instanceof TextView || !id.isEmpty() || type.startsWith("com.") && !type.startsWith("com.android.")) {
            System.out.println(indent + view.getClass().getSimpleName() + id
                    + (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
        }
        // Children use the same indent, so the output is a flat list in tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
