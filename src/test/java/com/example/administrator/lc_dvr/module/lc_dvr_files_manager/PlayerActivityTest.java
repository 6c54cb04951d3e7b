/*
 * Robolectric test that PlayerActivity, started for a recorded file on the phone, points its
 * VideoView at that file in VOC/ACCIDENT under BitmapUtils.getSDPath() and starts playing it.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void playsARecordedLocalFile() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("phone", 1).putExtra("video_play", "a.mp4").putExtra("is_recorder", 1);
        // With phone = 1 and is_recorder = 1, the bare name a.mp4 is expected to resolve to the
        // local accident folder.
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.player_video));
        assertEquals(BitmapUtils.getSDPath() + "/VOC/ACCIDENT/a.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
