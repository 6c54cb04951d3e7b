// Stand-in for zqvideolibrary's ZQVideoPlayer (not served): a list-row player on VideoView. A tap
// plays (the playing player of another row stops first), pauses, or resumes; the end of the video
// or releaseAllVideos stops it. Each change goes to the VideoStatusListener.
package com.zhangqie.zqvideolibrary;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

public class ZQVideoPlayer extends FrameLayout {
    private static ZQVideoPlayer current;
    public Object[] dataSourceObjects;
    public ImageView thumbImageView;
    private final VideoView videoView;
    private final TextView startLabel;
    private String videoId;
    private VideoStatusListener statusListener;
    private boolean playing;

    public ZQVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startLabel = new TextView(context);
        startLabel.setTextColor(Color.WHITE);
        startLabel.setBackgroundColor(0x99000000);
        startLabel.setPadding(24, 12, 24, 12);
        addView(startLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releaseAllVideos();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        show(false);
    }

    /** url is the source; screen and the title in objects are not shown by this stand-in. */
    public void setUp(String url, int screen, Object... objects) {
        if (current == this) releaseAllVideos();
        dataSourceObjects = new Object[]{url};
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setStatusListener(VideoStatusListener listener) {
        this.statusListener = listener;
    }

    /** Stops the playing player, if any. */
    public static void releaseAllVideos() {
        ZQVideoPlayer p = current;
        if (p == null) return;
        current = null;
        ZQMediaManager.currentDataSource = null;
        p.videoView.stopPlayback();
        p.show(false);
        p.thumbImageView.setVisibility(View.VISIBLE);
        p.report("0");
    }

    private void toggle() {
        if (dataSourceObjects == null) return;
        if (current != this) {
            releaseAllVideos();
            current = this;
            ZQMediaManager.currentDataSource = dataSourceObjects[0];
            videoView.setVideoURI(Uri.parse(String.valueOf(dataSourceObjects[0])));
            thumbImageView.setVisibility(View.GONE);
        } else if (playing) {
            videoView.pause();
            show(false);
            report("2");
            return;
        }
        videoView.start();
        show(true);
        report("1");
    }

    private void show(boolean playing) {
        this.playing = playing;
        startLabel.setText(playing ? "暂停" : "播放");
    }

    private void report(String status) {
        if (statusListener != null) statusListener.statusChange(videoId, status);
    }
}
