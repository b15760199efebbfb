/*
 * Wraps one video cell: it inflates the item layout, plays a stream through One2OneVideoView, and
 * shows a loading animation driven by the player's callbacks. setUrlAndStart records the URL and
 * starts playback, while reset releases the player and returns the cell to its empty loading
 * state. isDifferentUrl and shouldReload let the caller decide whether to restart. The refresh
 * button reports its cell position to a RefreshClickListener. Player start and release lock on the
 * class, so they never overlap across cells.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.kkcommon.ijkplayer.widget.media.One2OneVideoView;
import com.galmeto.kkcommon.util.StatRemark;

public class One2OneLayout extends RelativeLayout {



    private One2OneVideoView videoView;

    private View refreshView;

    private int position;

    private TextView infoView;

    private ImageView loadingView;

    private View loadingCoverView;

    private View bottomShadowView;

    /**
     * Long.MAX_VALUE means no load is pending. Now minus this value is negative, so shouldReload
     * stays false until onLoadStart stores a real time.
     */
    long lastStartTime = Long.MAX_VALUE;

    public String videoUrl;

    RefreshClickListener refreshListener;

    public interface RefreshClickListener {
        void onRefresh(int position, View view);
    }

    public One2OneLayout(Context context) {
        this(context, null);
    }

    public One2OneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public One2OneLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.kk_1v1_video_item, this);
        videoView = (One2OneVideoView) findViewById(R.id.video_view);
        refreshView = findViewById(R.id.refresh_video);
        infoView = (TextView) findViewById(R.id.info_view);
        loadingView = (ImageView) findViewById(R.id.loading_view);
        loadingCoverView = findViewById(R.id.loading_cover_by_start);
        bottomShadowView = findViewById(R.id.bottom_shadow);

        // playerListener is set by a field initializer, which runs before this constructor body,
        // so it is already assigned here.
        videoView.setListener(playerListener);

        refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null)
                    refreshListener.onRefresh(position, v);
                StatRemark.insertPage(context, "501", "50106");
            }
        });

        // A new cell starts with the loading animation running.
        showLoading();
    }

    public void setRefreshClickListener(RefreshClickListener listener) {
        refreshListener = listener;
    }

    public void setInfo(String info) {
        // Showing info hides the refresh button and shows the bottom shadow behind the text.
        refreshView.setVisibility(View.GONE);
        bottomShadowView.setVisibility(View.VISIBLE);
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(info);
    }

    public boolean shouldReload() {
        // Example: after a load starting at 100,000 ms, any call past 130,000 ms returns true. The
        // reset to MAX_VALUE then makes later calls return false until the next onLoadStart, so
        // each load start yields at most one reload.
        if (System.currentTimeMillis() - lastStartTime > 30000) {
            lastStartTime = Long.MAX_VALUE;
            return true;
        }
        return false;
    }

    public boolean isDifferentUrl(String url) {
        // An empty or null stored URL always counts as different, so a reset cell accepts the next
        // URL.
        return TextUtils.isEmpty(videoUrl) || !videoUrl.equals(url);
    }

    public void setUrlAndStart(String url) {
        videoUrl = url;
        videoView.setVisibility(View.VISIBLE);
        startPlayback(url);
    }

    IjkVideoView.PlayStateListener playerListener = new IjkVideoView.PlayStateListener() {
        @Override
        public void onPlayFailed() {
            ImLogger.debug("hsw","one2one fail");
        }

        @Override
        public void onBufferingUpdate(int percent) {
            // A value below 100 shows the animation and exactly 100 hides it; anything above 100
            // leaves the state unchanged.
            if (percent < 100) {
                showLoading();
            }
            if (percent == 100) {
                hideLoading();
            }
        }

        @Override
        public void onLoadStart() {
            lastStartTime = System.currentTimeMillis();
            // The cover stays up from load start until the first frame renders.
            loadingCoverView.setVisibility(View.VISIBLE);
            showLoading();
        }

        @Override
        public void onRenderStart() {
            hideLoading();
            loadingCoverView.setVisibility(View.GONE);
        }
    };

    private AnimationDrawable loadingAnimation;

    private void hideLoading() {
        if (loadingAnimation != null)
            loadingAnimation.stop();
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        if (loadingAnimation == null) {
            // Fetched once from the image view's drawable, which must be an AnimationDrawable or
            // this cast fails.
            loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        }
        loadingAnimation.start();
    }

    public One2OneVideoView getVideoView() {
        return videoView;
    }

    public void reset() {
        // The lock is the class object, shared by every instance, so this release and
        // startPlayback in any cell run one at a time.
        synchronized (One2OneLayout.class) {
            videoView.stopAndRelease();
        }
        // Clearing the URL makes isDifferentUrl return true for any next URL.
        videoUrl = null;
        infoView.setVisibility(INVISIBLE);
        refreshView.setVisibility(GONE);
        bottomShadowView.setVisibility(GONE);
        videoView.setVisibility(INVISIBLE);
        showLoading();
    }

    public void startPlayback(String videoPath) {
        synchronized (One2OneLayout.class) {
            videoView.setVideoPath(videoPath);
            videoView.start();
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
