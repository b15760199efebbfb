/*
 * Draws the controls over a feed video and turns user taps and player state changes into UI
 * updates. Button taps either go straight to the DynamicVideoController given through
 * setDynamicVideoPlayer (play, pause, resume, replay, seek) or are forwarded to the
 * ControlListener. dispatchEvent receives state codes in extra and shows or hides the cover frame,
 * spinner, end layout and play icons. The prepared code starts a 50 ms Timer that polls progress
 * and reports play time, and the playing codes start a 3 s countdown that collapses the expanded
 * controls. The player must be set before any play control or the video itself is tapped and
 * before the prepared code arrives, since those paths call it directly.
 */
package com.galmeto.meshow.dynamic;

import com.galmeto.bangim.frame.util.ImLogger;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.sns.request.SnsLongRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends DynamicVideoLayout and overrides its setDynamicVideoPlayer, dispatchEvent and reset. It
 * also listens to its own clicks and to those of its buttons.
 */
public class DynamicVideoControlView extends DynamicVideoLayout implements View.OnClickListener {

    public static final String TAG = DynamicVideoControlView.class.getSimpleName();
    
    public TextView seeLiveButton;
    private DynamicVideoController videoPlayer;
    private ImageView playButton;
    private ImageView frameImage;
    private ImageView bottomPlayButton;
    // 播放结束
    private LinearLayout endPlayLayout;

    private ImageView replayButton;

    private ImageView nextVideoButton;

    private ProgressBar bottomProgressLine;
    private SeekBar bottomProgress;

    private ProgressBar loadingProgress;
    /**
     * Despite the name, this Timer and task drive the 50 ms progress poll started by
     * startProgressTimer. hideCountDown is what collapses the controls.
     */
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    private CountDownTimer hideCountDown;
    /**
     * True while the expanded progress bar with time labels is shown and the thin progress line is
     * hidden.
     */
    private boolean topBottomVisible;
    private LinearLayout shareTransLayout, followLayout, commentLayout, shareLayout, moreLayout;
    private ImageView moreImage;
    private TextView moreText;
    private RelativeLayout bottomProgressMix, guideView;
    private TextView progressText, progressTextSecondary;
    public TextView followText, commentText;
    public ImageView followImage;
    private Handler handler;
    private ImageView guideBigRing, guideSmallRing, guideHand;
    private ObjectAnimator alphaAnimFootOut, alphaAnimEarlyRing, alphaAnimBigRing, translateAnimGuide,
            alphaAnimFootHide, alphaAnimEarlyRingHide, alphaAnimBigRingHide;
    private AnimatorSet guideAnimatorSet;
    /**
     * Set around end() in pauseGuideAnimation and releaseAnimators so that the end listener does
     * not restart the guide loop.
     */
    private boolean guideLoopHeld;
    private ControlListener controlListener;
    private Context context;
    private FeedInfo userNews;

    public DynamicVideoControlView(Context context, FeedInfo userNews) {
        super(context);
        this.context = context;
        this.userNews = userNews;
        initViews();
        handler = new Handler(context.getMainLooper());
    }

    public void setListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setUserNews(FeedInfo userNews) {
        this.userNews = userNews;
    }

    /**
     * Inflates the control layout into this view, looks up every child and attaches the listeners.
     * The next-video button starts hidden.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.kk_dynamic_video_view_detail_control, this, true);
        seeLiveButton = findViewById(R.id.see_live_btn);
        playButton = findViewById(R.id.play_btn);
        bottomPlayButton = findViewById(R.id.bottom_play_btn);
        endPlayLayout = findViewById(R.id.end_play_ly);
        replayButton = findViewById(R.id.replay_btn);
        frameImage = findViewById(R.id.frame_img);
        nextVideoButton = findViewById(R.id.next_video_btn);
        nextVideoButton.setVisibility(View.GONE);
        bottomProgressLine = findViewById(R.id.bottom_progress_line);
        bottomProgress = findViewById(R.id.bottom_progress);
        loadingProgress = findViewById(R.id.loading_progress);
        shareTransLayout = findViewById(R.id.share_trans_layout);
        followLayout = findViewById(R.id.white_share_follow_ly);
        commentLayout = findViewById(R.id.white_share_comment_ly);
        shareLayout = findViewById(R.id.white_share_share_ly);
        moreLayout = findViewById(R.id.white_share_more_ly);
        moreImage = findViewById(R.id.white_share_more_img);
        moreText = findViewById(R.id.white_share_more_tv);
        followLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        // The owner's own feed in the FeedInfo.STATUS_CHECKING status gets a greyed, unclickable "more"
        // button. This is decided once at construction; setUserNews does not redo it.
        if (userNews != null
                && userNews.ownerId == CommonSettings.getInstance().getProfileC()
                && userNews.status == FeedInfo.STATUS_CHECKING) {
            moreLayout.setOnClickListener(null);
            moreImage.setImageResource(R.drawable.kk_share_more_disable);
            moreText.setTextColor(ContextCompat.getColor(context, R.color.kk_caced6));
        } else {
            moreLayout.setOnClickListener(this);
            moreImage.setImageResource(R.drawable.kk_share_more_normal);
            moreText.setTextColor(ContextCompat.getColor(context, R.color.kk_white));
        }
        bottomProgressMix = findViewById(R.id.bottom_progress_mix);
        progressText = findViewById(R.id.bottom_progress_tv);
        progressTextSecondary = findViewById(R.id.bottom_progress_tv_2);
        followText = findViewById(R.id.white_share_follow_tv);
        commentText = findViewById(R.id.white_share_comment_tv);
        followImage = findViewById(R.id.white_share_follow_img);

        guideView = findViewById(R.id.guide_view);
        guideBigRing = findViewById(R.id.guide_big_ring);
        guideSmallRing = findViewById(R.id.guide_small_ring);
        guideHand = findViewById(R.id.guide_hand);

        seeLiveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        bottomPlayButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        nextVideoButton.setOnClickListener(this);
        this.setOnClickListener(this);
        bottomProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar runs from 0 to 100, so its progress is a percentage of the duration: 25
                // on a 60000 ms video seeks to 15000 ms. Only the position where the drag stops is
                // used.
                if (videoPlayer != null) {
                    videoPlayer.seekTo((long) (videoPlayer.getDuration() * seekBar.getProgress() / 100f));
                }
            }
        });
    }

    /**
     * Ignores a null or empty url. Otherwise Glide loads the cover as a bitmap into the frame
     * image.
     */
    public void setFrameImg(String url) {
        if (frameImage != null && !TextUtils.isEmpty(url)) {
            Glide.with(context).load(url).asBitmap().into(frameImage);
        }
    }

    /**
     * Whether the share column is allowed at all. setTopBottomVisible only toggles the column
     * while this is true.
     */
    private boolean shareLayoutVisibleFlag = true;

    public void setShareLayoutVisible(boolean visible) {
        if (visible) {
            shareLayoutVisibleFlag = true;
            shareTransLayout.setVisibility(VISIBLE);
            seeLiveButton.setTranslationY(0);
        } else {
            shareLayoutVisibleFlag = false;
            shareTransLayout.setVisibility(View.GONE);
            // Raises the see-live button by its own height into the space the share column left.
            // Before layout the height is 0 and nothing moves.
            float translationY = -seeLiveButton.getHeight();
            seeLiveButton.setTranslationY(translationY);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity. Listener callbacks are skipped when no listener is
        // set.
        if (v == seeLiveButton) {
            if (controlListener != null) {
                controlListener.onSeeLiveClick();
            }
        } else if (v == playButton) {
            // Idle starts playback, paused resumes, and any other state ignores the tap.
            if (videoPlayer.isIdle()) {
                videoPlayer.start();
            } else {
                if (videoPlayer.isPaused()) {
                    videoPlayer.resume();
                }
            }
        } else if (v == replayButton) {
            // Calling reset before start makes the player begin again. The tap is then logged as a
            // stat event.
            videoPlayer.reset();
            videoPlayer.start();
            StatRemark.insertPage("197", "19712");
        } else if (v == nextVideoButton) {
            if (controlListener != null) {
                controlListener.onNextVideoClick();
            }
        } else if (v == bottomPlayButton) {
            // Toggles playback: playing or buffering while playing pauses, and paused or buffering
            // while paused resumes.
            if (videoPlayer.isPlaying() || videoPlayer.isBufferingPlaying()) {
                videoPlayer.pause();
            } else if (videoPlayer.isPaused() || videoPlayer.isBufferingPaused()) {
                videoPlayer.resume();
            }
        } else if (v == this) {
            // A tap on the video toggles the expanded controls only when the player is active or
            // the feed passes CommonUtil.isStatusOk. Both taps of a double tap toggle, so the
            // controls end where they began.
            if (videoPlayer.isPlaying() || videoPlayer.isPaused() || videoPlayer.isBufferingPlaying() || videoPlayer.isBufferingPaused() || CommonUtil.isStatusOk(userNews)) {
                setTopBottomVisible(!topBottomVisible);
                checkDoubleTap();
            }
        } else if (v == followLayout) {
            if (controlListener != null) {
                controlListener.onFollowClick();
            }
        } else if (v == commentLayout) {
            if (controlListener != null) {
                controlListener.onCommentClick();
            }
        } else if (v == shareLayout) {
            if (controlListener != null) {
                controlListener.onShareClick();
            }
        } else if (v == moreLayout) {
            if (controlListener != null) {
                controlListener.onMoreClick();
            }
        }
    }

    long lastTapTime = 0;

    /**
     * A first tap, or one more than 1000 ms after the recorded one, records the time. The next tap
     * within 1000 ms clears it and fires onDoubleTap only if it came within 350 ms. Example: taps
     * at 0 and 300 ms fire. Taps at 0 and 600 ms do not, and a third tap starts a new pair.
     */
    private void checkDoubleTap() {
        if (lastTapTime == 0 || System.currentTimeMillis() - lastTapTime > 1000) {
            lastTapTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - lastTapTime <= 350) {
                if (controlListener != null)
                    controlListener.onDoubleTap();
            }
            lastTapTime = 0;
        }
    }

    @Override
    public void setDynamicVideoPlayer(DynamicVideoController videoPlayerController) {
        this.videoPlayer = videoPlayerController;
        if (videoPlayer.isIdle()) {
        }

    }

    @Override
    public void dispatchEvent(int what, int extra) {
        switch (what) {
            default:
                switch (extra) {
                    case -1:
                        cancelHideTimer();
                        setTopBottomVisible(false);
                        break;
                    case 0:
                        frameImage.setVisibility(View.VISIBLE);
                        resetProgress();
                        ImLogger.debug(TAG, "idle");
                        break;
                    case 1:
                        ImLogger.debug(TAG, "preparing");
                        resetProgress();
                        frameImage.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        ImLogger.debug(TAG, "prepared");
                        resetProgress();
                        endPlayLayout.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.GONE);
                        // Polling starts here and runs until code -1, completion or reset cancels
                        // it.
                        startProgressTimer();
                        break;
                    case 3:
                        ImLogger.debug(TAG, ("playing"));
                        hideFrameImage();
                        loadingProgress.setVisibility(View.GONE);
                        endPlayLayout.setVisibility(View.GONE);
                        bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_pause_small_normal);
                        playButton.setVisibility(View.GONE);
                        // Each playing or buffering-while-playing code restarts the 3 s collapse
                        // countdown. The two paused codes cancel it, so the controls stay up.
                        startHideCountdown();
                        break;
                    case 4:
                        ImLogger.debug(TAG, ("paused"));
                        loadingProgress.setVisibility(View.GONE);
                        bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
                        playButton.setVisibility(View.VISIBLE);
                        cancelCountdown();
                        break;
                    case 5:
                        ImLogger.debug(TAG, ("buffering_playing"));
                        loadingProgress.setVisibility(View.VISIBLE);
                        bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_pause_small_normal);
                        startHideCountdown();
                        break;
                    case 6:
                        ImLogger.debug(TAG, ("buffering_paused"));
                        loadingProgress.setVisibility(View.VISIBLE);
                        bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
                        cancelCountdown();
                        break;
                    case 7:
                        ImLogger.debug(TAG, ("completed"));
                        loadingProgress.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        cancelHideTimer();
                        setTopBottomVisible(false);
                        // The thin line is hidden after setTopBottomVisible(false) has shown it,
                        // which leaves only the end layout over the video.
                        bottomProgressLine.setVisibility(View.GONE);
                        bottomPlayButton.setImageResource(R.drawable.kk_dynamic_video_play_small_normal);
                        endPlayLayout.setVisibility(View.VISIBLE);
                        // Starts the guide only if it is not already running and the guide setting
                        // is still on.
                        if ((guideAnimatorSet == null || !guideAnimatorSet.isRunning())
                                && CommonSettings.getInstance().isDynamicVideoGuide()) {
                            startGuideAnimation();
                        }
                        break;
                }
        }
    }

    /**
     * The cover is hidden only when CommonUtil.isStatusOk(userNews) is false. Otherwise it stays
     * visible during playback.
     */
    private void hideFrameImage() {
        if (frameImage != null && !CommonUtil.isStatusOk(userNews)) {
            frameImage.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing once the guide setting is off. The animators and the set are built once and
     * reused on every pass. Durations in ms: hand fade-in 270, small ring 200, big ring 130, slide
     * left by 120 dp 400, then three fade-outs of 330 together, about 1330 ms per pass.
     */
    public void startGuideAnimation() {
        if (CommonSettings.getInstance().isDynamicVideoGuide()) {
            guideView.setVisibility(VISIBLE);
            if (alphaAnimFootOut == null) {
                alphaAnimFootOut = ObjectAnimator.ofFloat(guideHand, "alpha", 0f, 1f);
                alphaAnimFootOut.setDuration(100 * 27 / 10);
            }
            if (alphaAnimEarlyRing == null) {
                alphaAnimEarlyRing = ObjectAnimator.ofFloat(guideSmallRing, "alpha", 0f, 1f);
                alphaAnimEarlyRing.setDuration(100 * 2);
            }
            if (alphaAnimBigRing == null) {
                alphaAnimBigRing = ObjectAnimator.ofFloat(guideBigRing, "alpha", 0f, 1f);
                alphaAnimBigRing.setDuration(100 * 13 / 10);
            }
            if (translateAnimGuide == null) {
                translateAnimGuide = ObjectAnimator.ofFloat(guideView, "translationX", 0, -CommonUtil.dpToPx(120));
                translateAnimGuide.setDuration(100 * 4);
            }
            if (alphaAnimFootHide == null) {
                alphaAnimFootHide = ObjectAnimator.ofFloat(guideHand, "alpha", 1f, 0f);
                alphaAnimFootHide.setDuration(100 * 33 / 10);
            }
            if (alphaAnimEarlyRingHide == null) {
                alphaAnimEarlyRingHide = ObjectAnimator.ofFloat(guideSmallRing, "alpha", 1f, 0f);
                alphaAnimEarlyRingHide.setDuration(100 * 33 / 10);
            }
            if (alphaAnimBigRingHide == null) {
                alphaAnimBigRingHide = ObjectAnimator.ofFloat(guideBigRing, "alpha", 1f, 0f);
                alphaAnimBigRingHide.setDuration(100 * 33 / 10);
            }
            if (guideAnimatorSet == null) {
                guideAnimatorSet = new AnimatorSet();
                // playSequentially chains the first five animators. playTogether then starts the
                // two ring fade-outs with the hand fade-out, so all three fade after the slide.
                guideAnimatorSet.playSequentially(alphaAnimFootOut, alphaAnimEarlyRing, alphaAnimBigRing, translateAnimGuide,
                        alphaAnimFootHide);
                guideAnimatorSet.playTogether(alphaAnimFootHide, alphaAnimEarlyRingHide, alphaAnimBigRingHide);
                guideAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (guideLoopHeld) {
                            return;
                        }
                        guideView.setTranslationX(0);
                        guideView.setVisibility(GONE);
                        startGuideAnimation();
                    }
                });
            }
            guideAnimatorSet.start();
        }
    }

    /**
     * end() jumps every animator to its final value, so this stops rather than pauses.
     * resumeGuideAnimation replays from the first step.
     */
    public void pauseGuideAnimation() {
        if (guideAnimatorSet != null && guideAnimatorSet.isRunning()) {
            // end() still fires onAnimationEnd; guideLoopHeld keeps it from restarting the loop.
            guideLoopHeld = true;
            guideAnimatorSet.end();
            guideLoopHeld = false;
        }
    }

    public void resumeGuideAnimation() {
        if (guideAnimatorSet != null && !guideAnimatorSet.isRunning()) {
            if (CommonSettings.getInstance().isDynamicVideoGuide()) {
                guideAnimatorSet.start();
            }
        }
    }

    /**
     * Clears the guide setting before ending the set, so the end listener's call to
     * startGuideAnimation does nothing. In the reverse order the loop would restart. With the
     * setting cleared, later completions no longer start the guide.
     */
    public void stopGuideAnimation() {
        if (CommonSettings.getInstance().isDynamicVideoGuide()) {
            CommonSettings.getInstance().setDynamicVideoGuide(false);
        }
        if (guideAnimatorSet != null && guideAnimatorSet.isRunning()) {
            guideAnimatorSet.end();
        }
        if (guideView != null)
            guideView.setVisibility(GONE);
    }

    /**
     * Ends a running set without restarting the loop and drops every animator, so the next
     * startGuideAnimation rebuilds them all.
     */
    public void releaseAnimators() {
        if (guideAnimatorSet != null && guideAnimatorSet.isRunning()) {
            guideLoopHeld = true;
            guideAnimatorSet.end();
            guideLoopHeld = false;
        }
        guideAnimatorSet = null;
        if (alphaAnimFootOut != null) {
            alphaAnimFootOut = null;
        }
        if (alphaAnimEarlyRing != null) {
            alphaAnimEarlyRing = null;
        }
        if (alphaAnimBigRing != null) {
            alphaAnimBigRing = null;
        }
        if (translateAnimGuide != null) {
            translateAnimGuide = null;
        }
        if (alphaAnimFootHide != null) {
            alphaAnimFootHide = null;
        }
        if (alphaAnimEarlyRingHide != null) {
            alphaAnimEarlyRingHide = null;
        }
        if (alphaAnimBigRingHide != null) {
            alphaAnimBigRingHide = null;
        }
    }

    public void resetProgress() {
        bottomProgress.setProgress(0);
        bottomProgressLine.setProgress(0);
        bottomProgressLine.setVisibility(VISIBLE);
    }

    /**
     * cancelHideTimer nulls both fields first, so each call builds a new Timer and TimerTask,
     * since a cancelled Timer or an already scheduled task cannot be scheduled again. The task
     * runs on the timer thread: updateProgress is posted to the UI thread, while recordPlayTime
     * runs where it is.
     */
    public void startProgressTimer() {
        cancelHideTimer();
        if (hideTimer == null)
            hideTimer = new Timer();
        if (hideTimerTask == null)
            hideTimerTask = new TimerTask() {
                @Override
                public void run() {
                    DynamicVideoControlView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                    recordPlayTime();
                }
            };
        hideTimer.schedule(hideTimerTask, 0, 50);
    }

    /**
     * Percent is position times 100 over duration: 15000 of 60000 ms gives 25. A zero duration
     * gives NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE), which ProgressBar clamps to
     * its maximum.
     */
    private void updateProgress() {
        long progress = videoPlayer.getCurrentPosition();
        long duration = videoPlayer.getDuration();
        int percent = (int) ((float) progress * 100 / (float) duration);
        bottomProgressLine.setProgress(percent);
        bottomProgress.setProgress(percent);
        progressText.setText(CommonUtil.formatDurationShort2(progress));
        // The total label shows the larger of position and duration.
        if (progress > duration) {
            progressTextSecondary.setText(CommonUtil.formatDurationShort2(progress));
        } else
            progressTextSecondary.setText(CommonUtil.formatDurationShort2(duration));
    }

    /**
     * Holds the timestamp of the last feed reported, not a playback position. A feed is not
     * reported again until another feed's timestamp has been recorded.
     */
    private long lastRecordedPosition;

    /**
     * Polled every 50 ms. Submits one SnsLongRequest once playback reaches 5000 ms, the feed
     * passes isStatusOk, and its timestamp differs from the last one reported.
     */
    private void recordPlayTime() {
        if (CommonUtil.isStatusOk(userNews) && videoPlayer != null
                && lastRecordedPosition != userNews.timestamp
                && videoPlayer.getCurrentPosition() >= 5000) {
            lastRecordedPosition = userNews.timestamp;
            TaskRegistry.getInstance().submit(new SnsLongRequest(context, userNews.timestamp));
            ImLogger.info(TAG, "recordPlayTime");
        }
    }

    /**
     * Cancels and forgets both the timer and the task. Does nothing for either when it is already
     * null.
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
    }

    /**
     * A single 3000 ms countdown whose tick interval equals its length. Cancelling first makes a
     * restart count from 3 s again. The instance is created once and reused.
     */
    private void startHideCountdown() {
        cancelCountdown();
        if (hideCountDown == null)
            hideCountDown = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    setTopBottomVisible(false);
                }
            };
        hideCountDown.start();
    }

    /**
     * true shows the expanded bar and hides the thin line and, if allowed, the share column; false
     * does the reverse. Showing reads the player's state, so a player must be set. The listener is
     * told on every call, whether or not anything changed.
     */
    private void setTopBottomVisible(boolean visibleFlag) {
        if (shareLayoutVisibleFlag) {
            shareTransLayout.setVisibility(visibleFlag ? View.GONE : View.VISIBLE);
        }
        bottomProgressLine.setVisibility(visibleFlag ? View.GONE : View.VISIBLE);
        bottomProgressMix.setVisibility(visibleFlag ? View.VISIBLE : View.GONE);
        topBottomVisible = visibleFlag;
        if (topBottomVisible) {
            // 暂停状态下不自动隐藏
            if (!videoPlayer.isPaused() && !videoPlayer.isBufferingPaused()) {
                startHideCountdown();
            }
        } else {
            cancelCountdown();
        }
        if (controlListener != null) {
            controlListener.onTopBottomVisibleChanged(topBottomVisible);
        }
    }

    /**
     * Only cancels; startHideCountdown restarts the same CountDownTimer.
     */
    private void cancelCountdown() {
        if (hideCountDown != null) {
            hideCountDown.cancel();
        }
    }

    @Override
    public void reset() {
        hideFrameImage();
        topBottomVisible = false;
        cancelHideTimer();
        cancelCountdown();
        bottomProgressLine.setProgress(0);
        bottomProgressLine.setSecondaryProgress(0);
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        setTopBottomVisible(false);
        shareLayout.setVisibility(View.VISIBLE);
        bottomProgressLine.setVisibility(VISIBLE);
        endPlayLayout.setVisibility(GONE);
        playButton.setVisibility(GONE);
        endPlayLayout.setVisibility(GONE);
        loadingProgress.setVisibility(GONE);
        cancelHideTimer();
    }

    /**
     * Implemented by the owner to handle the actions this view forwards. onTopBottomVisibleChanged
     * fires on every visibility call.
     */
    public interface ControlListener {

        void onSeeLiveClick();

        void onTopBottomVisibleChanged(boolean visible);

        void onFollowClick();

        void onCommentClick();

        void onShareClick();

        void onMoreClick();

        void onNextVideoClick();

        void onDoubleTap();
    }

}
