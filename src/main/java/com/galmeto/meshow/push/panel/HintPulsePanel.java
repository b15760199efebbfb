/*
 * Asks the server for the room's fan-feedback status on each new room and calls the click
 * listener's onAction when the status is 1. dismiss stops every animation, hides the icon and
 * hint, and clears the main handler's queue. It runs on a new room, before the panel shows and
 * when the page is hidden.
 */
package com.galmeto.meshow.push.panel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.RoomInfoRequest;
import com.galmeto.kkcommon.parser.FanFeedBackParser;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

// 根据粉丝反馈状态决定是否回调的气泡面板
public class HintPulsePanel extends BaseRoomPresenter implements RoomEventListener.PageListener{

    private static final String TAG = HintPulsePanel.class.getSimpleName();

    private Context context;

    private View rootView;
    private ImageView iconView;
    private ImageView hintView;
    private PanelContracts.ClickListener callback;

    private ObjectAnimator pulseAnimator;
    private AnimationDrawable frameAnimation;
    private AlphaAnimation fadeAnimation;

    private Runnable showRunnable;
    /**
     * Last fanFeedBack value from a successful request.
     */
    private int status;

    public void postShow()
    {
        // Posting is skipped until rootView and the main handler both exist.
        if (rootView != null && mainHandler != null)
            mainHandler.post(showRunnable);
    }

    public void stopAnimations()
    {
        if (pulseAnimator != null)
        {
            pulseAnimator.cancel();
            pulseAnimator.end();
            // Listeners are removed after stopping, so none of them is called on this animator
            // again.
            pulseAnimator.removeAllListeners();
            pulseAnimator = null;
        }
        if (frameAnimation != null)
        {
            frameAnimation.stop();
            frameAnimation = null;
        }
        if (fadeAnimation != null)
        {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
        // hintView is hidden together with iconView, so both are expected to be bound together.
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewRoom(GiftBundle room) {
        dismiss();
        // dismiss has just nulled all three animations, so this check passes and the status
        // request is always sent.
        if (pulseAnimator == null && fadeAnimation == null && frameAnimation == null)
            requestStatus(room);
    }

    private void requestStatus(GiftBundle info)
    {
        // A null room sends nothing.
        if (null != info)
        {
            TaskRegistry.getInstance().submit(new RoomInfoRequest(context, new ResultCallback<FanFeedBackParser>() {
                @Override
                public void onResult(FanFeedBackParser result) throws Exception {
                    // A failed result changes neither the status nor what is on screen.
                    if (result.isSuccess()) {
                        status = result.fanFeedBack;
                        // Any status other than 1, or status 1 with no callback, ends in dismiss.
                        if (status == 1 && callback != null)
                        {
                            callback.onAction();
                        }
                        else
                        {
                            dismiss();
                        }
                    }
                }
            }, info.getRoomId()));
        }
    }

    @Override
    public void onPageEnter() {
    }

    @Override
    public void onPageChanged(int nTabId) {
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        dismiss();
    }

    @Override
    public void onPageHidden()
    {
        dismiss();
    }

    public void dismiss()
    {
        stopAnimations();
        if (null != mainHandler)
        {
            // Passing null drops every queued runnable and message on mainHandler, including a
            // pending showRunnable.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }
}
