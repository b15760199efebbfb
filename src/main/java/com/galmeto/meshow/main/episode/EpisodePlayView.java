/*
 * Adapts the shared video controller for episode playback. It uses a yellow center play icon,
 * hides the back button, supplies its own play and pause icons, and formats both time labels with
 * CommonUtil.formatTime using the true flag.
 */
package com.galmeto.meshow.main.episode;

import android.content.Context;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.main.one2one.VideoControllerView;

public class EpisodePlayView extends VideoControllerView {

    public EpisodePlayView(Context context) {
        super(context);
        setCenterBtnBg(R.drawable.kk_play_icon_yellow);
        hideBackButton();
    }

    @Override
    protected int getBottomBtnPauseIcon() {
        return R.drawable.kk_episode_pause;
    }

    @Override
    protected int getBottomBtnPlayIcon() {
        return R.drawable.kk_episode_playing;
    }

    @Override
    public void setLeftTime(long time) {
        if (leftTimeView != null)
            leftTimeView.setText(CommonUtil.formatTime(time, true));
    }

    @Override
    public void setDuration(long duration) {
        if (rightTimeView != null)
            rightTimeView.setText(CommonUtil.formatTime(duration, true));
    }

    @Override
    protected void onSeekStopped() {
        // The player must be playing when a seek ends. Only then is state code 4 set, the player
        // reset and progress updates restarted. A paused player is left alone.
        if (dynamicVideoPlayer != null && dynamicVideoPlayer.isPlaying()) {
            dynamicVideoPlayer.setStateCode(4);
            dynamicVideoPlayer.reset();
            startProgressUpdate();
        }
    }
}
