/*
 * Plays one video in a VideoView with the standard media controls: findView binds the view, init
 * attaches the controls, and loadData picks the source from the intent extras and starts playback.
 */
package com.example.administrator.lc_dvr.module.lc_dvr_files_manager;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.administrator.lc_dvr.base.BaseActivity;
import com.example.administrator.lc_dvr.common.utils.BitmapUtils;
import com.lc.device.R;

/**
 * The app's video player. Extra video_play is a URL, or with phone 1 a local file name under
 * <SD>/VOC (<SD>/VOC/ACCIDENT when is_recorder is 1).
 */
public class PlayerActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected int setViewId() {
        return R.layout.activity_player;
    }

    @Override
    protected void findView() {
        videoView = findViewById(R.id.player_video);
    }

    @Override
    protected void init() {
        videoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void loadData() {
        String video = getIntent().getStringExtra("video_play");
        // The int extras default to 0, so without phone the value of video_play is parsed as a
        // URI.
        if (getIntent().getIntExtra("phone", 0) == 1) {
            String folder = getIntent().getIntExtra("is_recorder", 0) == 1 ? "/VOC/ACCIDENT/" : "/VOC/";
            videoView.setVideoPath(BitmapUtils.getSDPath() + folder + video);
        } else {
            videoView.setVideoURI(Uri.parse(video));
        }
        // start may come before the video is prepared; VideoView then begins playing once
        // preparation is done.
        videoView.start();
    }
}
