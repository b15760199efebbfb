/*
 * Shows a treasure box popup with a countdown bar, opens the box through a server request on a tap
 * or when the countdown ends, and shows the award in a result popup. Control runs through a
 * main-looper Handler: showBox schedules MSG_CHECK_STATE after the expire time and starts a Timer
 * that drives the progress bar. Open requests post MSG_SHOW_RESULT or MSG_OPEN_FAILED, or a
 * delayed MSG_REQUEST_BOX to ask for the award again. openInProgress blocks repeated taps. When a
 * tap path has cleared popAllowed, the next openBox response is dropped and the flag is set back
 * to true. Resume and pause events forward to the result popup, and release clears every message
 * and reference.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.DownloadTask;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.RoomMgrPopLayout;
import com.galmeto.meshow.room.poplayout.TreasureBoxView;
import com.galmeto.meshow.room.sns.httpparser.AwardBoxParser;
import com.galmeto.meshow.room.sns.request.SnsKeywordRequest;
import com.galmeto.meshow.room.sns.request.TokenRequest;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Room box manager — handles treasure box pop animation, countdown timer,
 * box opening network request, result display, slide in/out, and pop taps.
 */
public class RoomBoxPopManager extends BaseRoomPresenter implements LifecycleDispatcher.LifecycleListener {

    /**
     * Progress ticks written to the box bar; reset by showBox and startOpening.
     */
    private int elapsedTicks = 0;
    private long roomId;
    /**
     * Handler message codes: expiry check, show result, open failed and ask again for the award.
     */
    private final int MSG_CHECK_STATE = 1;
    private final int MSG_SHOW_RESULT = 2;
    private final int MSG_OPEN_FAILED = 3;
    private final int MSG_REQUEST_BOX = 4;
    @SuppressWarnings("unused")
    private final int MSG_RESERVED = 5;
    private Context context;

    private RoomMgrPopLayout resultPopLayout;
    private TreasureBoxView boxPopLayout;
    private RoomPopper popupContainer;
    /**
     * boxInfo is the box now shown; resultInfo is the award data passed to the result popup.
     */
    private RoomConfig boxInfo, resultInfo;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Set by a box click and cleared by a shown result, a failure, dismissPopup and release.
     */
    private boolean openInProgress = false;
    private View anchorView;

    private RoomCallbacks.BoxPopCallback listener;

    private boolean dismissed = false;
    /**
     * Follows resume and pause; on large screens it decides whether a new result popup is resumed.
     */
    private boolean visible = true;
    /**
     * Translation captured when the box is shown; slideIn and slideOut move between it and -500.
     */
    private float originalTranslationY;
    /**
     * While false, the next openBox response is discarded and the flag is set back to true.
     */
    private boolean popAllowed;

    /**
     * The main looper makes every message run on the UI thread, including those sent from network
     * callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                // Runs expireTime ms after showBox, unless startOpening or dismissPopup removed it first.
                case MSG_CHECK_STATE:
                    // Count 0 drops the box, and count 1 tries an auto-open. Any other count
                    // leaves the box and the timer running.
                    if (boxInfo.getCount() == 0){
                        dismissPopup();
                        cancelCountdown();
                    }else if (boxInfo.getCount() == 1){
                        // Auto-open happens only when needLogin() is false, only while hidden,
                        // and only if no result popup is already up; every other path drops the
                        // box.
                        if (!AppSettings.getInstance().needLogin()){
                            // startOpening runs before the hidden check, so the box shows the
                            // opening text even on the paths that dismiss it right away.
                            startOpening();
                            if (isHidden()) {
                                if (resultPopLayout == null) {
                                    openBox();
                                } else {
                                    dismissPopup();
                                    cancelCountdown();
                                }
                            } else {
                                dismissPopup();
                                cancelCountdown();
                            }
                        }else{
                            dismissPopup();
                            cancelCountdown();
                        }
                    }

                    break;
                case MSG_SHOW_RESULT:
                    if (resultPopLayout == null) {
                        // The result popup is built once and reused until it is dismissed. Its
                        // close button only dismisses it.
                        resultPopLayout = new RoomMgrPopLayout(context, popupContainer,
                                new LiveShareBar.OnCloseListener() {
                                    @Override
                                    public void onClose() {
                                        resultPopLayout.dismiss();
                                    }
                                });
                    }
                    // On dismiss the popup is released and cleared, so the next result builds a
                    // new one, and the listener is told.
                    resultPopLayout.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (resultPopLayout != null) {
                                resultPopLayout.refreshView();
                                resultPopLayout.pauseRoom();
                                resultPopLayout.resumeRoom();
                                resultPopLayout.release();
                                resultPopLayout = null;
                                if (listener != null) listener.onDismiss();
                            }
                        }
                    });
                    resultPopLayout.setBoxData(resultInfo);
                    resultPopLayout.showAtBottom(anchorView);
                    // Resumed at once only on large screens while the activity is visible;
                    // otherwise onResume4 does it later.
                    if (AppConfig.isLargeScreen() && visible){
                        resultPopLayout.onResume();
                    }
                    // The box and timer are removed once the result is up, and a new tap is
                    // accepted.
                    dismissPopup();
                    cancelCountdown();
                    openInProgress = false;
                    if (listener != null) listener.onResult();
                    break;
                case MSG_OPEN_FAILED:
                    // On failure the box is closed with a toast and the open flag cleared, so a
                    // later box can be opened.
                    CommonUtil.showShortToastById(context, R.string.kk_meshow_open_box_failed);
                    dismissPopup();
                    cancelCountdown();
                    openInProgress = false;
                    break;
                case MSG_REQUEST_BOX:
                    requestBox();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Animation resource list; its first entry's folder must hold the box image.
     */
    private List<DownloadTask> resourceList;

    // ==================== Construction ====================

    public RoomBoxPopManager(Context context, RoomPopper popLayout,
                             View anchorView, RoomCallbacks.BoxPopCallback listener) {
        this.popAllowed = true;
        this.context = context;
        this.anchorView = anchorView;
        this.popupContainer = popLayout;
        this.listener = listener;

        // Registered here and removed in onDestroy2, which drives onResume4 and onPause4.
        LifecycleDispatcher.addListener(this);

        Log.i("RoomBoxPopManager", "check box res");
        resourceList = DownloadManager2.getInstance().getAnimationList();
        // The list is fetched again when it is null or empty, or when the box image is missing
        // from the first entry's folder.
        if (resourceList == null || resourceList.isEmpty()
                || !CommonUtil.fileExists(resourceList.get(0).getFolderPath() + "kk_box_inroom.png")){
            DownloadManager2.getInstance().fetchAnimationList();
        }
    }

    // ==================== Public API ====================

    /** Display box opening result */
    public void showResult(RoomConfig result) {
        // Unlike onBoxOpenResult, this shows the result even when no opening is in progress.
        resultInfo = result;
        handler.sendEmptyMessage(MSG_SHOW_RESULT);
    }

    /** Request box opening result from the server */
    private void requestBox() {
        // Code 0 with award data shows it and code 40000007 reports failure. Any other code sends
        // nothing, so openInProgress stays set.
        TaskRegistry.getInstance().submit(new SnsKeywordRequest(context, boxInfo.getLink(),
                new ResultCallback<AwardBoxParser>() {
                    @Override
                    public void onResult(AwardBoxParser parser) throws Exception {
                        long code = parser.getCode();

                        if (code == 0) {
                            resultInfo = parser.getBoxInfo();
                            if (resultInfo != null) {
                                handler.sendEmptyMessage(MSG_SHOW_RESULT);
                            }
                        } else if (code == 40000007) {
                            handler.sendEmptyMessage(MSG_OPEN_FAILED);
                        }
                    }
                }
        ));
    }

    /** Send the box opening request to the server */
    private void openBox() {
        // The request carries the box link with its start and end time from boxInfo.
        TaskRegistry.getInstance().submit(new TokenRequest(context, boxInfo.getLink(), boxInfo.getStartTime(),
                boxInfo.getEndTime(), new ResultCallback<AwardBoxParser>() {
            @Override
            public void onResult(AwardBoxParser parser) throws Exception {
                long code = parser.getCode();
                // A response after a tap that cleared popAllowed is dropped once, and the flag is
                // restored.
                if (!popAllowed) {
                    popAllowed = true;
                } else {
                    if (code == 0) {
                        resultInfo = parser.getBoxInfo();

                        if (resultInfo != null) {
                            // An enabled result is not final yet, so the award is asked for again
                            // after twice the box duration. Example: a duration of 3000 ms asks
                            // again after 6000 ms; 2L keeps the product in long.
                            if (resultInfo.isEnabled()) {
                                // ask again for the result after twice the box duration
                                handler.sendEmptyMessageDelayed(MSG_REQUEST_BOX, boxInfo.getDuration() * 2L);
                            } else {
                                handler.sendEmptyMessage(MSG_SHOW_RESULT);
                            }
                        }
                    } else if (code == 40000004) {
                        // This code still shows a result popup, built from an empty config with a
                        // total of 0.
                        resultInfo = new RoomConfig();
                        resultInfo.setTotal(0);

                        handler.sendEmptyMessage(MSG_SHOW_RESULT);
                    } else {
                        // Any other code ends in the failure toast.
                        handler.sendEmptyMessage(MSG_OPEN_FAILED);
                    }
                }
            }
        }));
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        if (roomInfo != null) {
            // Only a different room id closes the box; re-entering the same room keeps it.
            if (roomId != roomInfo.getRoomId()) {
                dismissPopup();
                roomId = roomInfo.getRoomId();
            }
        }
        // Each room entry starts with responses accepted.
        popAllowed = true;
    }

    // ==================== Lifecycle ====================

    @Override
    public void onDestroy2(){
        super.onDestroy2();
        // Unregistered before teardown so lifecycle events stop reaching a released manager.
        LifecycleDispatcher.removeListener(this);
        popAllowed = true;
        dismissPopup();
        release();
    }

    /** Release all resources held by this manager */
    public void release() {
        // The result popup is paused and dropped without its dismiss listener running.
        if (resultPopLayout != null) {
            resultPopLayout.pauseRoom();
            resultPopLayout = null;
        }
        listener = null;
        if (popupContainer != null && popupContainer.isShowing()) {
            popupContainer.dismiss();
        }
        // All pending messages are removed before context and popupContainer are nulled, so no
        // queued message runs against them.
        handler.removeCallbacksAndMessages(null);
        openInProgress = false;
        popupContainer = null;
        context = null;
    }

    /** Dismiss box popup and reset UI */
    public void dismissPopup() {
        // Clears the open flag and the pending expiry check, then stops the countdown before the
        // box view goes.
        openInProgress = false;
        handler.removeMessages(MSG_CHECK_STATE);
        cancelCountdown();
        if (boxPopLayout != null) {
            boxPopLayout.release();
            boxPopLayout = null;
            // onCloseClick fires only when a box view existed.
            if (listener != null) listener.onCloseClick();
        }
    }

    /** @return true if box popup is currently showing */
    public boolean isPopupShowing() {
        return boxPopLayout != null;
    }

    /** @return true if box is clickable (ready to open) */
    public boolean isBoxReady() {
        // Ready means a box is showing and it accepts taps.
        return boxPopLayout != null && boxPopLayout.isClickable();
    }

    /** Show treasure box popup with countdown */
    public void showBox(RoomConfig config, boolean canOperate) {
        // Any existing box view is reused and only takes new click settings; a new one is built
        // only when none exists.
        boxInfo = config;
        elapsedTicks = 0;
        if (boxPopLayout == null) {
            boxPopLayout = new TreasureBoxView(context, config, anchorView);
        }
        boxPopLayout.setClickable(canOperate);
        boxPopLayout.setOnBoxClickListener(clickListener);
        boxPopLayout.showBox();
        // onShare is sent each time a box is shown.
        if (listener != null) listener.onShare();

        originalTranslationY = boxPopLayout.getContainer().getTranslationY();

        // The expiry check and the timer share the expire time. Example: 10000 ms gives a tick
        // every 100 ms, about 100 ticks before the check. Below 100 ms the period is 0, which
        // Timer.schedule rejects with IllegalArgumentException.
        handler.sendEmptyMessageDelayed(MSG_CHECK_STATE, config.getExpireTime());
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the main thread (ProgressBar.setProgress hands its
                // redraw to the UI thread itself); the box is read once, as the main thread may
                // clear the field between a check and a use.
                TreasureBoxView box = boxPopLayout;
                if (box != null) {
                    box.setProgress(elapsedTicks);
                }
                // The tick count is bumped on the Timer thread after each progress write.
                elapsedTicks++;
            }
        };
        countdownTimer.schedule(countdownTask, 0L, config.getExpireTime() / 100L);
    }

    /** @return true when pop taps are allowed */
    public boolean getPopAllowed() { return popAllowed; }

    /** Set whether pop taps are allowed */
    public void setPopAllowed(boolean allowed) { this.popAllowed = allowed; }

    /** Handle a pop tap */
    public void handlePopTap() {
        // Ignored while an opening is running.
        if (openInProgress) return;
        if (boxPopLayout != null && boxPopLayout.isClickable()) {
            if (listener != null) {
                // popAllowed is cleared before handing the tap to the listener.
                popAllowed = false;
                listener.onOpen();
            }
        } else if (listener != null) {
            // A non-clickable box goes straight to the server only when the listener reports
            // isBoxReady() as false.
            if (!listener.isBoxReady()) {
                popAllowed = false;
                // popAllowed was just cleared, so this request's response is dropped by the check
                // in openBox.
                openBox();
            }
        }
    }

    /** Show the box opening result while an opening is in progress */
    public void onBoxOpenResult(RoomConfig result) {
        // Taken only while an opening runs. A pending ask-again message is removed so it cannot
        // replace this result.
        if (openInProgress) {
            handler.removeMessages(MSG_REQUEST_BOX);
            resultInfo = result;
            handler.sendEmptyMessage(MSG_SHOW_RESULT);
        }
    }

    // ==================== Internal ====================

    private void startOpening() {
        // The expiry check and countdown stop first so they cannot close the box mid-open.
        // boxPopLayout must not be null here.
        handler.removeMessages(MSG_CHECK_STATE);
        cancelCountdown();
        boxPopLayout.setProgressText(R.string.kk_meshow_opening_box);
        elapsedTicks = 0;
        // The bar is filled to 100 while the opening text shows.
        boxPopLayout.setProgress(100);
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // Every pending message is dropped and the box removed before the room shows, and
        // responses are accepted again.
        popAllowed = true;
        handler.removeCallbacksAndMessages(null);
        dismissPopup();
        cancelCountdown();
    }

    private void cancelCountdown() {
        // Both the timer and its task are cancelled and nulled, so calling this again does
        // nothing.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    @Override
    public void onResume4(){
        visible = true;
        if (resultPopLayout != null) {
            // A result popup already showing follows the activity lifecycle.
            resultPopLayout.onResume();
        }
    }

    @Override
    public void onPause4(){
        visible = false;
        if (resultPopLayout != null) {
            resultPopLayout.onPause();
        }
    }

    /** Slide in the box popup view */
    public void slideIn() {
        // While the app is paused the box jumps into place instead of animating.
        if (KKCommonApplication.getInstance().isPaused()) {
            if (boxPopLayout != null) boxPopLayout.getContainer().setTranslationY(originalTranslationY);
        } else {
            if (boxPopLayout != null) {
                // Animates from 300 px... no: slides from -500 to the saved translation over 300
                // ms, checking for a removed box on each frame.
                ValueAnimator slideAnimator = ValueAnimator.ofFloat(-500, originalTranslationY);
                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (boxPopLayout != null) {
                            boxPopLayout.getContainer().setTranslationY((Float) animation.getAnimatedValue());
                        }
                    }
                });
                slideAnimator.setDuration(300);
                slideAnimator.start();
            }
        }
    }

    /** Slide out the box popup view */
    public void slideOut() {
        if (boxPopLayout != null) {
            // Slides from the saved translation to -500 over 300 ms; the box view is not removed.
            ValueAnimator slideAnimator = ValueAnimator.ofFloat(originalTranslationY, -500);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (boxPopLayout != null) {
                        boxPopLayout.getContainer().setTranslationY((Float) animation.getAnimatedValue());
                    }
                }
            });
            slideAnimator.setDuration(300);
            slideAnimator.start();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // openInProgress is set before either open path, so further clicks are ignored until a
            // result, a failure or a dismiss.
            if (openInProgress) return;
            if (boxPopLayout != null && boxPopLayout.isClickable()) {
                openInProgress = true;
                if (listener != null) {
                    // Unlike handlePopTap, clicks keep popAllowed true, so the response is
                    // handled.
                    popAllowed = true;
                    listener.onOpen();
                }
            } else if (listener != null && !listener.isBoxReady()) {
                // A non-clickable box opens directly only when the listener reports it as not
                // ready, showing the opening state before the request.
                openInProgress = true;
                popAllowed = true;
                startOpening();
                openBox();
            }
        }
    };
}
