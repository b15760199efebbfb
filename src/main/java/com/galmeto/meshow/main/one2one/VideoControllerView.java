/*
 * Draws the playback controls over the video player inherited from DynamicVideoLayout and keeps
 * them in step with that player's state. Player status codes arrive through dispatchEvent, which
 * switches the cover image, loading spinner, center button and bottom play/pause icon, and starts
 * or stops progress polling. While polling, a java.util.Timer fires every 50 ms on its own thread
 * and posts updateProgress to the main looper, which moves the seek bar and both time labels. The
 * control panel hides itself 3 seconds after play starts or after a tap shows it, and a tap on the
 * view toggles it.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.dynamic.DynamicVideoLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放控制器
 */

public class VideoControllerView extends DynamicVideoLayout implements View.OnClickListener {

    /**
     * Container of the on-screen controls; toggled by taps, hidden by the auto-hide countdown and
     * by reset.
     */
    private RelativeLayout bodyLayout;
    /**
     * Cover image, shown before playback and after reset and hidden once playing starts.
     */
    private ImageView bodyImage;
    private ImageView backButton;
    private ImageView bottomButton;
    private ImageView centerButton;

    private SeekBar progressBar;
    /**
     * Elapsed position label, written by setLeftTime and, on completion, set to the full duration.
     */
    protected TextView leftTimeView;
    /**
     * Total length label, written by setDuration.
     */
    protected TextView rightTimeView;
    private ProgressBar loadingProgress;

    private Timer progressTimer;
    private TimerTask progressTimerTask;
    /**
     * Last duration read by updateProgress; the completion branch of dispatchEvent shows it in the
     * elapsed label after polling has stopped.
     */
    private long duration;
    /**
     * Created on the first startAutoHide call and reused for every later one.
     */
    private CountDownTimer hideTimer;

    private Context context;
    /**
     * Bound to the main looper so the progress task, which runs on the Timer thread, can hand view
     * updates to the UI thread.
     */
    private Handler mainHandler;
    private ControllerListener controllerListener;

    public VideoControllerView(Context context) {
        super(context);
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        initView();
    }

    public void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    private void initView() {
        // Inflates into this view itself (attach is true), so the findViewById calls below search
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.kk_skill_video_player_detail_controller, this, true);
        bodyLayout = (RelativeLayout) findViewById(R.id.body_rl);
        bodyImage = (ImageView) findViewById(R.id.body_bg);
        backButton = (ImageView) findViewById(R.id.back_btn);
        centerButton = (ImageView) findViewById(R.id.center_btn);
        centerButton.setBackgroundResource(R.drawable.kk_skill_detail_play_icon);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        bottomButton = (ImageView) findViewById(R.id.bottom_btn);

        leftTimeView = (TextView) findViewById(R.id.left_time_tv);
        progressBar = (SeekBar) findViewById(R.id.bottom_progress);
        rightTimeView = (TextView) findViewById(R.id.right_time_tv);

        // Taps that no child button consumes reach onClick below, which toggles the control panel.
        setOnClickListener(this);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is reset before the listener is told, so the host receives the back
                // event after reset has already run.
                if (dynamicVideoPlayer != null) {
                    dynamicVideoPlayer.reset();
                }
                if (controllerListener != null) {
                    controllerListener.onBackClicked();
                }
            }
        });


        centerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicVideoPlayer == null) {
                    return;
                }
                // Chooses the action from the player state: idle starts, paused or
                // buffering-paused resumes, playing pauses, completed or error resets and then
                // starts again; any other state does nothing.
                if (dynamicVideoPlayer.isIdle()) {
                    dynamicVideoPlayer.start();
                } else {
                    if (dynamicVideoPlayer.isPaused() || dynamicVideoPlayer.isBufferingPaused()) {
                        dynamicVideoPlayer.resume();
                    } else {
                        if (dynamicVideoPlayer.isPlaying()) {
                            dynamicVideoPlayer.pause();
                        } else if (dynamicVideoPlayer.isCompleted() || dynamicVideoPlayer.isError()) {
                            dynamicVideoPlayer.reset();
                            dynamicVideoPlayer.start();
                        }
                    }
                }
            }
        });

        bottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicVideoPlayer == null) {
                    return;
                }
                // Same state-driven toggle as the center button, so both buttons act alike in
                // every state.
                if (dynamicVideoPlayer.isIdle()) {
                    dynamicVideoPlayer.start();
                } else {
                    if (dynamicVideoPlayer.isPaused() || dynamicVideoPlayer.isBufferingPaused()) {
                        dynamicVideoPlayer.resume();
                    } else {
                        if (dynamicVideoPlayer.isPlaying()) {
                            dynamicVideoPlayer.pause();
                        } else if (dynamicVideoPlayer.isCompleted() || dynamicVideoPlayer.isError()) {
                            dynamicVideoPlayer.reset();
                            dynamicVideoPlayer.start();
                        }
                    }
                }
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeks only when the finger is lifted, not while dragging. The bar runs 0 to 100,
                // so the target is duration times progress over 100: a duration of 120000 at
                // progress 25 seeks to 30000.
                if (dynamicVideoPlayer != null) {
                    dynamicVideoPlayer.seekTo((long) (dynamicVideoPlayer.getDuration() * seekBar.getProgress() / 100f));
                    onSeekStopped();
                }
            }
        });
    }

    /**
     * 拖动进度条后
     */
    protected void onSeekStopped() {

    }

    /**
     * 3秒隐藏控制页面
     */
    private void startAutoHide() {
        // Cancelling first makes each call restart the full 3 seconds instead of letting an older
        // countdown finish early.
        cancelAutoHide();
        if (hideTimer == null) {
            // The tick interval equals the total time, so only onFinish does any work.
            hideTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // INVISIBLE keeps the panel's space in the layout; onClick treats any state
                    // other than VISIBLE as hidden.
                    bodyLayout.setVisibility(View.INVISIBLE);
                }
            };
        }
        hideTimer.start();
    }

    private void cancelAutoHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    public void resetProgress() {
        progressBar.setProgress(0);
    }

    private void cancelTimers() {
        // Both are nulled after cancel because a cancelled Timer or TimerTask cannot be scheduled
        // again; startProgressUpdate then builds new ones.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
    }

    /**
     * 开始更新进度
     */
    public void startProgressUpdate() {
        // After cancelTimers both fields are null, so the checks below always create a fresh Timer
        // and task, and repeated calls leave a single polling loop.
        cancelTimers();

        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        if (progressTimerTask == null) {
            progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, while the seek bar and
                    // labels must be changed on the main thread, hence the post.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }

        // First run is immediate, then every 50 ms until cancelTimers.
        progressTimer.schedule(progressTimerTask, 0, 50);
    }


    /**
     * 更新进度条
     */
    private void updateProgress() {
        if (dynamicVideoPlayer != null) {
            long currentPosition = dynamicVideoPlayer.getCurrentPosition();
            duration = dynamicVideoPlayer.getDuration();

            // Maps the position onto the 0 to 100 bar in float before the int cast: 30000 of
            // 120000 gives 25.
            int position = (int) (100f * currentPosition / duration);
            progressBar.setProgress(position);

            setLeftTime(currentPosition);

            // The total label is written only once the player reports a positive duration; if the
            // position has run past that duration, the position is shown as the total, so the
            // elapsed time never reads larger than the total.
            if (duration > 0) {
                if (currentPosition > duration) {
                    setDuration(currentPosition);
                } else {
                    setDuration(duration);
                }
            }
        }
    }

    @Override
    public void dispatchEvent(int what, int status) {
        super.dispatchEvent(what, status);
        // The outer switch has only a default branch, so every event is handled by its status
        // alone, whatever its what value.
        switch (what) {
            default:
                switch (status) {
                    case -1: //Player.ACTION_RELEASE
                        // Stops polling only; every view keeps its current look.
                        cancelTimers();

                        break;
                    case 0: //Player.ACTION_PREPARE_START
                        bodyImage.setVisibility(View.VISIBLE);
                        centerButton.setVisibility(View.VISIBLE);
                        resetProgress();
                        break;
                    case 1: //Player.ACTION_CHECK_CHECKING
                        resetProgress();
                        bodyImage.setVisibility(View.VISIBLE);
                        centerButton.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.VISIBLE);
                        break;
                    case 2: //Player.ACTION_PREPARING
                        resetProgress();
                        loadingProgress.setVisibility(View.GONE);
                        centerButton.setVisibility(View.GONE);
                        // Polling starts at this status, before playing is reported, and the
                        // listener is handed the player's duration here.
                        startProgressUpdate();
                        if (controllerListener != null && dynamicVideoPlayer != null) {
                            controllerListener.onDurationReady(dynamicVideoPlayer.getDuration());
                        }
                        break;
                    case 3: //Player.ACTION_PLAYING
                        loadingProgress.setVisibility(View.GONE);
                        centerButton.setVisibility(View.GONE);
                        bodyImage.setVisibility(View.GONE);
                        // While playing, the bottom button shows the drawable from
                        // getBottomBtnPlayIcon, and the panel hides 3 seconds later.
                        bottomButton.setBackgroundResource(getBottomBtnPlayIcon());
                        startAutoHide();
                        break;
                    case 4: //Player.ACTION_STOP
                        loadingProgress.setVisibility(View.GONE);
                        centerButton.setVisibility(View.VISIBLE);
                        bottomButton.setBackgroundResource(getBottomBtnPauseIcon());
                        break;
                    case 5: //Player.ACTION_BUFFER_START
                        loadingProgress.setVisibility(View.VISIBLE);
                        bottomButton.setBackgroundResource(getBottomBtnPlayIcon());
                        break;
                    case 6: //Player.ACTION_BUFFER_COMPLETE
                        loadingProgress.setVisibility(View.VISIBLE);
                        bottomButton.setBackgroundResource(getBottomBtnPauseIcon());
                        centerButton.setVisibility(View.VISIBLE);
                        startAutoHide();
                        break;
                    case 7: //Player.ACTION_PLAY_COMPLETE
                        loadingProgress.setVisibility(View.GONE);
                        centerButton.setVisibility(View.VISIBLE);
                        bodyLayout.setVisibility(View.VISIBLE);
                        bottomButton.setBackgroundResource(getBottomBtnPauseIcon());
                        cancelTimers();
                        // Polling has just been stopped, so the elapsed label is set from the last
                        // polled duration to show the full length.
                        leftTimeView.setText(CommonUtil.formatDurationShort2(duration));
                        break;
                }
        }
    }

    /**
     * Returns the pause drawable because it is the icon shown while playing; being protected,
     * subclasses can override it.
     */
    protected int getBottomBtnPlayIcon() {
        return R.drawable.kk_skill_video_player_detail_pause_icon;
    }

    /**
     * Returns the play drawable, shown when playback is stopped, finished or has just been resumed
     * from buffering.
     */
    protected int getBottomBtnPauseIcon() {
        return R.drawable.kk_skill_video_player_detail_play_icon;
    }

    public void setBodyBg(String url) {
        if (bodyImage != null) {
            // Loads the cover from a URL as a bitmap and center-crops it into bodyImage.
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .into(bodyImage);
        }
    }

    public void setLeftTime(long time) {
        if (leftTimeView != null) {
            leftTimeView.setText(CommonUtil.formatDurationShort2(time));
        }
    }

    public void setDuration(long time) {
        if (rightTimeView != null) {
            rightTimeView.setText(CommonUtil.formatDurationShort2(time));
        }
    }

    public void setCenterBtnBg(int resId) {
        if (centerButton != null) {
            centerButton.setBackgroundResource(resId);
        }
    }

    public void hideBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void reset() {
        // Returns the controller to its pre-play look: cover and center button shown, panel and
        // spinner hidden, progress and buffered progress cleared, polling stopped.
        super.reset();
        if (bodyImage != null) {
            bodyImage.setVisibility(View.VISIBLE);
        }
        cancelTimers();
        // GONE here rather than INVISIBLE; both count as hidden in onClick.
        bodyLayout.setVisibility(GONE);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        loadingProgress.setVisibility(GONE);
        centerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Toggles the panel. When showing it, auto-hide starts only if a player is attached and
        // neither paused nor buffering-paused, so the controls stay up while paused.
        if (bodyLayout.getVisibility() == View.VISIBLE) {
            bodyLayout.setVisibility(View.INVISIBLE);
        } else {
            bodyLayout.setVisibility(View.VISIBLE);
            if (dynamicVideoPlayer != null && !dynamicVideoPlayer.isPaused() && !dynamicVideoPlayer.isBufferingPaused()) {
                startAutoHide();
            }
        }
    }

    /**
     * Lets the host receive the duration once preparing is reported and handle the back button.
     */
    public interface ControllerListener {
        void onDurationReady(long duration);

        void onBackClicked();
    }
}
