package com.galmeto.meshow.main.videoedit;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.util.widget.PublishDialog;

/**
 * Plays a short video just recorded by ShortVideoActivity (the "videoUrl" extra is its local
 * path) over and over, and offers to publish it. Back leaves without publishing.
 */
public class VideoViewActivity extends BaseActivity {

    private FullScreenVideoView videoView;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_video_view_activity);
        videoPath = getIntent().getStringExtra("videoUrl");
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }

        videoView = (FullScreenVideoView) findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.setVideoPath(videoPath);

        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.video_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void publish() {
        PublishDialog dialog = new PublishDialog(this).createDialog().setSecondStepMode();
        dialog.setVideoPath(videoPath);
        dialog.setResultListener(new PublishDialog.PublishResultListener() {
            @Override
            public void onResult(boolean published) {
                if (published) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
