/*
 * Drives the shared bottom bar and floating tip of a one-to-one video room: the constructor binds
 * the views and onClick routes taps to the action listener, the video manager or the abstract
 * camera-switch hook. A java.util.Timer ticks each second on its own thread and posts the elapsed
 * time to timerHandler. The handler passes it to the subclass's updateLiveTime and, near each
 * whole minute, asks the server for a correction that correctLiveTime applies. Float tips hide
 * through a delayed runnable on the same handler, and a countdown animator rewrites the tip text
 * until hideFloatTip stops it. release nulls the handler and collaborators, so it must come last.
 */
package com.galmeto.meshow.room.one.room;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.DotTextView;
import com.galmeto.kkcommon.widget.MarqueeText;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.one.pomelo.PomeloMsgSender;
import com.galmeto.meshow.room.poplayout.BeautyPop;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses supply onCameraSwitchClick and updateLiveTime; updateLiveTime receives elapsed
 * milliseconds on the looper of the thread that built timerHandler.
 */
public abstract class One2OneBottomBar implements View.OnClickListener {
    private static final String TAG = One2OneBottomBar.class.getSimpleName();

    /**
     * Callbacks for taps the bar does not handle itself; each call to them in these classes checks
     * for null first, so the listener may be absent and release clears it.
     */
    public interface One2OneBottomActionListener {
        void onGiftClick();

        void onHangUpClick();

        void onPopupConfirm();

        void onMicClick();
    }

    protected One2OneBottomActionListener actionListener;
    protected Context context;
    protected int guestType;
    protected int guestPrice;
    protected RoomPopper roomController;
    protected BeautyPop beautyPopup;
    protected One2OneVideoManager videoManager;

    protected View bottomView;
    protected View bottomNormalLayout;
    protected DotTextView noticeText;
    protected TextView timeText;
    protected View beautyLayout;
    protected ImageView beautyIcon;
    protected View giftLayout;
    protected ImageView giftIcon;
    protected TextView giftLabel;
    protected View hangUpLayout;
    protected ImageView hangUpIcon;
    protected View cameraSwitchLayout;
    protected ImageView cameraSwitchIcon;
    protected View micLayout;
    protected ImageView micIcon;

    protected View floatTipLayout;
    protected MarqueeText floatTipText;
    /**
     * Set only while a countdown exists; stopCountdown cancels it and clears the reference.
     */
    private ValueAnimator countdownAnimator;
    /**
     * Kept as a single instance so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private final Runnable hideFloatTipRunnable = new Runnable() {
        @Override
        public void run() {
            hideFloatTip();
        }
    };

    public One2OneBottomBar(Context context, View parentView, RoomPopper controller, One2OneVideoManager videoManager, One2OneBottomActionListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
        roomController = controller;
        this.videoManager = videoManager;

        // Every lookup below expects these ids in the inflated layout; the click bindings
        // dereference the found views straight away.
        bottomView = parentView.findViewById(R.id.one2one_actor_bottom);
        bottomNormalLayout = bottomView.findViewById(R.id.one2one_bottom_normal_layout);

        noticeText = (DotTextView) bottomView.findViewById(R.id.bottom_notice);
        timeText = (TextView) bottomView.findViewById(R.id.bottom_time_tv);

        beautyLayout = bottomView.findViewById(R.id.one2one_beauty_layout);
        beautyLayout.setOnClickListener(this);

        // On API 19 and lower the beauty button is hidden but keeps its space; One2OneVideoManager
        // also creates no GL surface on those versions.
        if (Build.VERSION.SDK_INT <= 19) {
            beautyLayout.setVisibility(View.INVISIBLE);
        }

        beautyIcon = (ImageView) bottomView.findViewById(R.id.one2one_beauty);

        giftLayout = bottomView.findViewById(R.id.one2one_gift_layout);
        giftLayout.setOnClickListener(this);
        giftIcon = (ImageView) bottomView.findViewById(R.id.one2one_gift);
        giftLabel = (TextView) bottomView.findViewById(R.id.one2one_gift_label);

        hangUpLayout = bottomView.findViewById(R.id.one2one_hang_up_layout);
        hangUpLayout.setOnClickListener(this);
        hangUpIcon = (ImageView) bottomView.findViewById(R.id.one2one_hang_up);

        cameraSwitchLayout = bottomView.findViewById(R.id.one2one_camera_switch_layout);
        cameraSwitchLayout.setOnClickListener(this);
        cameraSwitchIcon = (ImageView) bottomView.findViewById(R.id.one2one_camera_switch);

        micLayout = bottomView.findViewById(R.id.one2one_mic_layout);
        micLayout.setOnClickListener(this);
        micIcon = (ImageView) bottomView.findViewById(R.id.one2one_mic);
        // Sets the mic icon from the stored state before any tap.
        updateMicIcon();

        // The float tip is found under parentView, outside the bottom bar.
        floatTipLayout = parentView.findViewById(R.id.one2one_float_tip_layout);
        floatTipText = (MarqueeText) parentView.findViewById(R.id.one2one_float_tip_content);
    }

    /**
     * startLiveTimer replaces liveTimer and liveTimerTask together.
     */
    private Timer liveTimer = null;
    private LiveTimerTask liveTimerTask = null;
    /**
     * Volatile because the timer thread reads it while other threads write it in setGuestInfo,
     * startLiveTimer, stopLiveTimer and correctLiveTime.
     */
    private volatile long liveStartTime = 0;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * bar; release sets it to null.
     */
    protected Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LIVE_TIMER: {
                    // msg.obj carries the elapsed milliseconds boxed by LiveTimerTask.
                    long temp = ((Long) msg.obj).longValue();
                    updateLiveTime(temp);

                    // resync with the server about once a minute
                    if ((temp % 60000L) < 1000L) {
                        // With one-second ticks, an elapsed 120450 ms leaves 450 below 1000 and
                        // triggers a correction, while 121450 ms leaves 1450 and does not.
                        PomeloMsgSender.correctTime();
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    private static final int LIVE_TIMER = 1;

    public void setGuestInfo(int type, int price) {
        guestType = type;
        guestPrice = price;
        // Restarts the elapsed count from now, as startLiveTimer also does.
        liveStartTime = System.currentTimeMillis();
    }

    public void onLiveReady() {
        //do nothing
    }

    public void updateMicIcon() {
        // State 1 shows the on icon and state 2 the off icon; any other value leaves the icon
        // unchanged.
        switch (PushSettings.getInstance().getMicState()) {
            case 1:
                micIcon.setImageResource(R.drawable.kk_one2one_mic_on_btn);
                break;
            case 2:
                micIcon.setImageResource(R.drawable.kk_one2one_mic_off_btn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The mic tap only toggles the engine and records no stat; the beauty stat is recorded
        // inside showBeautyPopup, and only when the popup opens.
        if (v.getId() == R.id.one2one_beauty_layout) {
            showBeautyPopup();
        } else if (v.getId() == R.id.one2one_gift_layout) {
            if (actionListener != null) {
                actionListener.onGiftClick();
            }
            StatRemark.insertPage(context, "505", "50503");
        } else if (v.getId() == R.id.one2one_hang_up_layout) {
            if (actionListener != null) {
                actionListener.onHangUpClick();
            }
            StatRemark.insertPage(context, "505", "50505");
        } else if (v.getId() == R.id.one2one_camera_switch_layout) {
            onCameraSwitchClick();
            StatRemark.insertPage(context, "505", "50502");
        } else if (v.getId() == R.id.one2one_mic_layout) {
            if (videoManager != null) {
                videoManager.toggleMic();
            }
        }
    }

    public abstract void onCameraSwitchClick();

    public void showBeautyPopup() {
        // Does nothing once release has cleared the controller or the listener.
        if (roomController != null && context != null && actionListener != null) {
            if (roomController.isShowing()) {
                roomController.dismiss();
            }

            // Built once and reused, so its state carries over between openings until release
            // drops it.
            if (beautyPopup == null) {
                beautyPopup = new BeautyPop(context, popupListener, false, true);
            }

            // The popup's navigation is shown only when the stored push mode is 1.
            setBeautyEnabled(PushSettings.getInstance().getPushMode() == 1);
            roomController.setContent(beautyPopup);
            roomController.setStatInfo(null, "403", context);
            roomController.showAlignedTop(Gravity.BOTTOM);
            StatRemark.insertPage(context, "505", "50501");
        }
    }

    public void setCameraSwitchEnabled(boolean isEnable) {
        cameraSwitchLayout.setEnabled(isEnable);
    }

    public void setBeautyEnabled(boolean isEnable) {
        // Has no effect before the first showBeautyPopup creates the popup.
        if (beautyPopup != null) {
            beautyPopup.setNavVisible(isEnable);
        }
    }

    private void dismissPopups() {
        if (roomController != null && roomController.isShowing()) {
            roomController.dismiss();
        }
    }

    /**
     * Each callback forwards its value to one video-manager setter and is skipped after release
     * clears the manager.
     */
    private BeautyPop.BeautyPopListener popupListener = new BeautyPop.BeautyPopListener() {
        @Override
        public void onBeautyReset(int beautyType) {
            if (videoManager != null) {
                videoManager.setBitrate(beautyType);
            }
        }

        @Override
        public void onBeautyMoistened(int beautyType) {
            if (videoManager != null) {
                videoManager.setMirrorMode(beautyType);
            }
        }

        @Override
        public void onBeautyFiltered(int beautyType) {
            if (videoManager != null) {
                videoManager.setBeautyLevel(beautyType);
            }
        }

        @Override
        public void onBeautyEdited(int beautyType) {
            if (videoManager != null) {
                videoManager.setFrameRate(beautyType);
            }
        }

        @Override
        public void onBeautyAdjusted(int beautyType) {
            if (videoManager != null) {
                videoManager.setVideoSize(beautyType);
            }
        }

        @Override
        public void onEmotionSelected(AnimationsListDownloadInfo animationsListDownloadInfo) {
            if (videoManager != null) {
                // A null selection clears the engine filter; otherwise the path is the download
                // directory followed directly by the archive name, with no separator added.
                if (animationsListDownloadInfo == null) {
                    videoManager.setChannelName(null);
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(DownloadManager2.getInstance().getPreZipDir()).append(animationsListDownloadInfo.getAnimationPreZipName());
                    videoManager.setChannelName(builder.toString());
                }
            }
        }
    };

    public View getBottomView() {
        return bottomView;
    }

    public void showFloatTip(String tip, int duration, boolean isError) {
        // A null or empty tip changes nothing, so any current tip and its pending hide stay in
        // place.
        if (!TextUtils.isEmpty(tip)) {
            floatTipLayout.setBackgroundResource(isError ? R.drawable.kk_one2one_room_float_tip_bg_gray : R.drawable.kk_bg_with_corner_4dp_ffb300);
            floatTipText.setTextColor(isError ? context.getResources().getColor(R.color.kk_text_white) : context.getResources().getColor(R.color.kk_333333));
            floatTipText.setText(tip);
            floatTipLayout.setVisibility(View.VISIBLE);
            // A newer tip removes the pending delayed hide of an earlier tip before posting its own.
            timerHandler.removeCallbacks(hideFloatTipRunnable);
            // duration is in seconds, so 5 hides the tip after 5000 ms.
            timerHandler.postDelayed(hideFloatTipRunnable, duration * 1000);
        }
    }

    public void startCountdown(int seconds, final int fee) {
        // showFloatTip does not stop an earlier animator, so any previous countdown is stopped
        // here first.
        stopCountdown();
        // Example: seconds 10 moves the value linearly from 10 to 0 over 10000 ms, so the text
        // changes as each whole second passes.
        countdownAnimator = ValueAnimator.ofInt(seconds, 0);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration(seconds * 1000);
        countdownAnimator.setRepeatCount(ValueAnimator.INFINITE);
        countdownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (floatTipText != null) {
                    floatTipText.setText(getCountdownText((int) animation.getAnimatedValue(), fee));
                }
            }
        });
        // The tip's delayed hide runs after the same number of seconds and calls stopCountdown,
        // which ends the repeating animator.
        showFloatTip(getCountdownText(seconds, fee), seconds, false);
        countdownAnimator.start();
    }

    private String getCountdownText(int seconds, int fee) {
        // A positive fee picks the charge text with seconds and fee; zero or a negative fee picks
        // the close text with seconds only.
        return fee > 0 ? context.getResources().getString(R.string.kk_one2one_guest_charge_after_10s, seconds, fee) :
                context.getResources().getString(R.string.kk_one2one_guest_close_after_10s, seconds);
    }

    public void hideFloatTip() {
        floatTipLayout.setVisibility(View.GONE);
        stopCountdown();
    }

    private void stopCountdown() {
        if (countdownAnimator != null) {
            // The reference is cleared whether or not the animator was running, so each new
            // countdown builds a fresh one.
            if (countdownAnimator.isRunning()) {
                countdownAnimator.cancel();
            }
            countdownAnimator = null;
        }
    }

    public void release() {
        // Both stops run before timerHandler is nulled below, because stopLiveTimer uses it.
        stopCountdown();
        stopLiveTimer();

        // Drops ticks that are already queued and the delayed tip hide.
        timerHandler.removeCallbacksAndMessages(null);
        liveTimerTask = null;

        dismissPopups();
        beautyPopup = null;
        roomController = null;
        videoManager = null;
        actionListener = null;
        timerHandler = null;
    }

    public void startLiveTimer() {
        DebugLog.info(TAG, "startMicLiveTimer *******");
        // A second start cancels the old timer first, so at most one timer is ticking.
        if (liveTimer != null) {
            stopLiveTimer();
        }

        liveTimer = new Timer();
        liveTimerTask = new LiveTimerTask();
        liveStartTime = System.currentTimeMillis();

        // The first tick comes after 10 ms, then one every 1000 ms.
        liveTimer.schedule(liveTimerTask, 10, 1000L);
        // Asks for a server correction at once instead of waiting for the first whole minute.
        PomeloMsgSender.correctTime();
    }

    public void stopLiveTimer() {
        DebugLog.info(TAG, "stopMicLiveTimer *******");
        if (liveTimer != null) {
            // cancel stops future runs; removeMessages below drops ticks already posted, so no
            // stale time is shown after the stop.
            liveTimer.cancel();
            liveTimer = null;
            liveStartTime = 0;
        }

        timerHandler.removeMessages(LIVE_TIMER);
    }

    public void correctLiveTime(long serverTime) {
        DebugLog.info(TAG, "correctTime **** before *** mLiveStartTime = " + liveStartTime);

        // Shifts the start so that the elapsed time right now equals serverTime: start 1000, now
        // 61000 and serverTime 62000 give oldTime 60000, diff 2000 and a new start of -1000, so
        // now minus start is 62000.
        long oldTime = System.currentTimeMillis() - liveStartTime;
        long diff = serverTime - oldTime;
        liveStartTime -= diff;
        DebugLog.info(TAG, "correctTime **** after *** mLiveStartTime = " + liveStartTime + " ***  diff = " + diff);
    }

    protected abstract void updateLiveTime(long currentTime);

    private class LiveTimerTask extends TimerTask {
        @Override
        public void run() {
            // Reads the field once, because release can null it on another thread between the
            // check and the use.
            Handler handler = timerHandler;
            if (handler == null) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = LIVE_TIMER;
            // Elapsed milliseconds since liveStartTime, boxed to travel in msg.obj.
            msg.obj = Long.valueOf(System.currentTimeMillis() - liveStartTime);
            handler.sendMessage(msg);
        }
    }
}
