package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.lc.device.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static ActivityController<PlayerActivity> open(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    @Test
    public void playsARecordedLocalFileAndClosesOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("phone", 1).putExtra("video_play", "a.mp4").putExtra("is_recorder", 1);
        PlayerActivity activity = open(intent).get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.player_video));
        assertEquals(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/a.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.onBackPressed();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playsAnOtherLocalFileFromVocAndAUrlAsGiven() {
        Intent local = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("phone", 1).putExtra("video_play", "b.mp4").putExtra("is_recorder", 0);
        PlayerActivity activity = open(local).get();
        assertEquals(BitmapUtils.getSDPath() + "/VOC/b.mp4",
                shadowOf((VideoView) activity.findViewById(R.id.player_video)).getVideoPath());

        Intent url = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("phone", 0).putExtra("video_play", "http://127.0.0.1:8083/dvr/x.mp4");
        activity = open(url).get();
        assertEquals("http://127.0.0.1:8083/dvr/x.mp4",
                shadowOf((VideoView) activity.findViewById(R.id.player_video)).getVideoURIString());
    }
}
