/*
 * Drives the top bar of a recording screen: it forwards button clicks to a TopControlListener,
 * switches button availability by a state number from 0 to 3, slides the panel in and out, and
 * shows a short-lived floating tip. setState is the entry point for state changes; it calls
 * setRecordingMode and showPanel or hidePanel, and reads recordedTime, which callers set
 * beforehand with setRecordedTime. The timer toggle is kept here and read back through isTimerOn.
 * Views are looked up once in the constructor and held for the object's life.
 */
package com.galmeto.meshow.main.videoedit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkpush.PushSettings;

public class RecordTopControls implements View.OnClickListener {

    private static final String TAG = RecordTopControls.class.getSimpleName();

    private Context context;

    private TopControlListener listener;

    /**
     * Starts at 0, so setState(0) before any other state is a no-op.
     */
    private int currentState = 0;

    /**
     * Starts true because the panel is laid out visible; hidePanel and showPanel act only when
     * this differs from the wanted state.
     */
    private boolean isShowing = true;
    /**
     * Each animator is built on first use and reused afterwards.
     */
    private ValueAnimator showAnimator, hideAnimator;
    private View topRightRoot;
    private ImageView closeBtn, switchCameraBtn, switchFlashBtn, timerBtn, chooseMusicBtn;
    private TextView nextStepBtn;

    private ImageView pauseFrameCover;

    private TextView floatTip;

    //倒计时是否开启（默认不开启）
    private boolean timerOn = false;

    /**
     * Milliseconds recorded so far; only read by setRecordingMode to choose the next-step button's
     * selected look.
     */
    private long recordedTime = 0L;

    /**
     * Built with no explicit Looper, so it runs on the thread that constructs this object; message
     * 1 hides the floating tip.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (floatTip.getVisibility() != View.GONE) {
                        floatTip.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    public interface TopControlListener {
        void onClose();

        void onNextStep();

        void onSwitchCamera();

        void onSwitchFlash();

        void onChooseMusic();
    }

    public RecordTopControls(Context context, View contentView, TopControlListener listener) {
        this.context = context;
        this.listener = listener;
        // The close button is looked up in the whole content view, but the other buttons inside
        // topRightRoot, which is also the view the panel animations slide.
        topRightRoot = contentView.findViewById(R.id.top_right_root);

        closeBtn = (ImageView) contentView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(this);

        nextStepBtn = (TextView) topRightRoot.findViewById(R.id.next_step);
        nextStepBtn.setOnClickListener(this);

        switchCameraBtn = (ImageView) topRightRoot.findViewById(R.id.swtich_camera_btn);
        switchCameraBtn.setOnClickListener(this);

        switchFlashBtn = (ImageView) topRightRoot.findViewById(R.id.swtich_flash_btn);
        switchFlashBtn.setOnClickListener(this);

        timerBtn = (ImageView) topRightRoot.findViewById(R.id.timer_btn);
        timerBtn.setOnClickListener(this);

        chooseMusicBtn = (ImageView) topRightRoot.findViewById(R.id.choose_music_btn);
        chooseMusicBtn.setOnClickListener(this);

        floatTip = (TextView) contentView.findViewById(R.id.float_tip);
        pauseFrameCover = (ImageView) contentView.findViewById(R.id.short_video_pause_frame_cover);

        // The flash button starts disabled when PushSettings reports the front camera.
        setFlashLocked(PushSettings.getInstance().isFrontCamera());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.next_step:
                if (listener != null) {
                    listener.onNextStep();
                }
                break;
            case R.id.swtich_camera_btn:
                if (listener != null) {
                    listener.onSwitchCamera();
                }
                break;
            case R.id.swtich_flash_btn:
                if (listener != null) {
                    listener.onSwitchFlash();
                }
                break;
            // The timer button is handled here; the other buttons only forward to the listener,
            // and nothing happens while it is null.
            case R.id.timer_btn:
                toggleTimer();
                break;
            case R.id.choose_music_btn:
                if (listener != null) {
                    listener.onChooseMusic();
                }
                break;
        }
    }

    public void reset() {
        // setState runs before recordedTime is cleared, which does not matter here since state 0
        // leaves the next-step button hidden.
        setState(0);
        recordedTime = 0L;
    }

    public void setState(int state) {
        ImLogger.info(TAG, "refreshState ** state = " + state + " ** mCurrentState = " + currentState);
        // Values outside 0 to 3 and a repeat of the current state are ignored, so a recordedTime
        // change alone does not refresh the next-step button; only a change of state does.
        if (state < 0 || state > 3) return;
        if (currentState == state) {
            return;
        } else {
            currentState = state;
        }
        switch (currentState) {
            case 0:
                timerBtn.setEnabled(true);
                chooseMusicBtn.setEnabled(true);
                setRecordingMode(false);
                pauseFrameCover.setVisibility(View.GONE);
                showPanel();
                break;
            // State 1 locks the timer and music buttons and slides the panel away.
            case 1:
                timerBtn.setEnabled(false);
                chooseMusicBtn.setEnabled(false);
                setRecordingMode(true);
                pauseFrameCover.setVisibility(View.GONE);
                hidePanel();
                break;
            // Unlike 1 and 3, state 2 leaves pauseFrameCover as it is, so a frame set by
            // setPauseFrame stays on screen.
            case 2:
                timerBtn.setEnabled(true);
                chooseMusicBtn.setEnabled(false);
                setRecordingMode(true);
                showPanel();
                break;
            case 3:
                timerBtn.setEnabled(true);
                chooseMusicBtn.setEnabled(false);
                setRecordingMode(true);
                pauseFrameCover.setVisibility(View.GONE);
                showPanel();
                break;
        }
    }

    public void setPauseFrame(Bitmap bitmap) {
        // A null bitmap leaves the cover unchanged.
        if (bitmap != null && pauseFrameCover != null) {
            pauseFrameCover.setImageBitmap(bitmap);
            pauseFrameCover.setVisibility(View.VISIBLE);
        }
    }

    private void setRecordingMode(boolean recording) {
        if (recording) {
            chooseMusicBtn.setVisibility(View.GONE);
            nextStepBtn.setVisibility(View.VISIBLE);
            // Below 5000 ms the button is selected: 3200 selects it, 5000 clears it.
            if (recordedTime < 5000L) {
                nextStepBtn.setSelected(true);
            } else {
                nextStepBtn.setSelected(false);
            }
        } else {
            nextStepBtn.setVisibility(View.GONE);
            chooseMusicBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setRecordedTime(long recordedTime) {
        this.recordedTime = recordedTime;
    }

    private void hidePanel() {
        ImLogger.info(TAG, "hide ** mIsCurrentShow = " + isShowing + " ** mHideAnim = " + hideAnimator);
        if (isShowing) {
            // A second call during a running hide is skipped; a running show is cancelled first,
            // and its cancel listener snaps the views to the hidden offset before this animation
            // restarts them from 0.
            if (hideAnimator == null || !hideAnimator.isRunning()) {
                if (showAnimator != null && showAnimator.isRunning()) {
                    showAnimator.cancel();
                }
                // Set before the animation starts, so a showPanel call during the slide already
                // sees the panel as hidden.
                isShowing = false;
                // 85 dp converted to pixels; the animators capture this value when first built.
                final int width = CommonUtil.dpToPx(85.0F);
                ImLogger.info(TAG, "hide ** width = " + width);
                if (hideAnimator == null) {
                    hideAnimator = ValueAnimator.ofFloat(0f, width);
                    hideAnimator.setDuration(300L);
                    hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float value = (Float) animation.getAnimatedValue();
                            topRightRoot.setTranslationX(value);
                            // The close button moves by the same amount in the opposite direction.
                            closeBtn.setTranslationX(-value);
                        }
                    });
                    hideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // If a hide is cancelled, the views return to the shown position.
                            topRightRoot.setTranslationX(0);
                            closeBtn.setTranslationX(0);
                        }
                    });
                }
                hideAnimator.start();
            }
        }
    }

    private void showPanel() {
        ImLogger.info(TAG, "show ** mIsCurrentShow = " + isShowing + " ** mShowAnim = " + showAnimator);
        if (!isShowing) {
            // Mirror of hidePanel: the slide starts from the hidden offset and ends at 0, and a
            // cancelled show leaves the views at the hidden offset.
            if (showAnimator == null || !showAnimator.isRunning()) {
                if (hideAnimator != null && hideAnimator.isRunning()) {
                    hideAnimator.cancel();
                }
                isShowing = true;
                final int width = CommonUtil.dpToPx(85.0F);
                ImLogger.info(TAG, "show ** width = " + width);
                if (showAnimator == null) {
                    showAnimator = ValueAnimator.ofFloat(width, 0f);
                    showAnimator.setDuration(300L);
                    showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float value = (Float) animation.getAnimatedValue();
                            topRightRoot.setTranslationX(value);
                            closeBtn.setTranslationX(-value);
                        }
                    });
                    showAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            topRightRoot.setTranslationX(width);
                            closeBtn.setTranslationX(-width);
                        }
                    });
                }
                showAnimator.start();
            }
        }
    }

    private void toggleTimer() {
        // Only the icon and tip change here; callers read the flag through isTimerOn.
        timerOn = !timerOn;
        updateTimerIcon();
        // Passing true selects the large transparent style of showFloatTip.
        showFloatTip(timerOn ? context.getResources().getString(R.string.kk_meshow_short_video_timer_on) : context.getResources().getString(R.string.kk_meshow_short_video_timer_off), true);
    }

    public void showFloatTip(String msg, boolean isTop) {
        if (!TextUtils.isEmpty(msg)) {
            // Removing the pending hide first gives each new tip the full 1500 ms; an empty
            // message leaves the current tip alone.
            hideHandler.removeMessages(1);
            floatTip.setBackgroundResource(isTop ? R.color.transparent : R.drawable.kk_meshow_short_video_timer_float_bg);
            // isTop picks 50 sp text on a transparent background, otherwise 22 sp on the float
            // drawable.
            floatTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTop ? 50 : 22);
            floatTip.setText(msg);
            floatTip.setVisibility(View.VISIBLE);
            floatTip.invalidate();
            Message m = hideHandler.obtainMessage();
            m.what = 1;
            hideHandler.sendMessageDelayed(m, 1500L);
        }
    }

    public void hideFloatTip() {
        hideHandler.removeMessages(1);
        floatTip.setVisibility(View.GONE);
    }

    private void updateTimerIcon() {
        timerBtn.setImageResource(timerOn ? R.drawable.kk_meshow_short_video_timer_on_btn_bg : R.drawable.kk_meshow_short_video_timer_off_btn_bg);
    }

    public boolean isTimerOn() {
        return timerOn;
    }

    public void setMusicSelected(boolean selected) {
        if (selected) {
            chooseMusicBtn.setImageResource(R.drawable.kk_meshow_short_video_music_ok_btn_bg);
        } else {
            chooseMusicBtn.setImageResource(R.drawable.kk_meshow_short_video_music_none_btn_bg);
        }
    }

    public void setFlashOn() {
        switchFlashBtn.setImageResource(R.drawable.kk_meshow_short_video_flash_on_btn_bg);
    }

    public void setFlashOff() {
        switchFlashBtn.setImageResource(R.drawable.kk_meshow_short_video_flash_off_btn_bg);
    }

    public void setFlashLocked(boolean locked) {
        // The icon is reset to off whether locked or not; only enabling depends on the flag.
        switchFlashBtn.setImageResource(R.drawable.kk_meshow_short_video_flash_off_btn_bg);
        switchFlashBtn.setEnabled(!locked);
    }


}
