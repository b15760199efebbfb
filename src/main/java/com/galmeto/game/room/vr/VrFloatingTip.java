/*
 * Shows a tip label and arrow on each of two mirrored views, top and bottom, and slides those
 * views in and out with 800 ms fade-and-translate animations. The constructor loads the current
 * user's stored watch count and styles both tips. The first show() queues a message that makes the
 * tips visible after 60 s, and the handler hides them again 5 s later. The handler and show()
 * share floatingShown and messageScheduled, so each instance schedules the tip at most once, even
 * after cancelPending() drops the queued messages.
 */
package com.galmeto.game.room.vr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.game.GameManager;
import com.galmeto.game.room.R;
import com.galmeto.kkcommon.util.ResUtil;

public class VrFloatingTip {
    private String tag = getClass().getSimpleName();
    private int watchCount = 0;
    private boolean floatingShown = false;
    private boolean messageScheduled = false;

    private TextView bottomText;
    private TextView topText;
    private ImageView bottomArrow;
    private ImageView topArrow;

    private View topView;
    private View bottomView;

    private final int msgHide = 0;
    private final int msgShow = 1;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs this object, so
     * the visibility changes below run on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgHide:
                    // hide the tip
                    bottomText.setVisibility(View.INVISIBLE);
                    topText.setVisibility(View.INVISIBLE);
                    bottomArrow.setVisibility(View.INVISIBLE);
                    topArrow.setVisibility(View.INVISIBLE);
                    break;
                case msgShow:
                    ImLogger.verbose(tag, ">>>>>>>>MSG_SHOW_FLOATING");
                    floatingShown = true;
                    bottomText.setVisibility(View.VISIBLE);
                    topText.setVisibility(View.VISIBLE);
                    bottomArrow.setVisibility(View.VISIBLE);
                    topArrow.setVisibility(View.VISIBLE);
                    // Queues the hide step, so the tips stay visible for 5 s after the show
                    // message arrives.
                    handler.sendEmptyMessageDelayed(msgHide, 5000);
                    break;
                default:
                    break;
            }
        }
    };

    public VrFloatingTip(View topView, View bottomView) {
        this.topView = topView;
        this.bottomView = bottomView;

        loadWatchCount();
        bottomText = (TextView) bottomView.findViewById(R.id.kk_vr_floating_tip_tv);
        topText = (TextView) topView.findViewById(R.id.kk_vr_floating_tip_tv);
        bottomArrow = (ImageView) bottomView.findViewById(R.id.kk_vr_floating_arrow_iv);
        topArrow = (ImageView) topView.findViewById(R.id.kk_vr_floating_arrow_iv);

        bottomText.setTextColor(ResUtil.getColor(R.color.kk_ff7900));
        topText.setTextColor(ResUtil.getColor(R.color.kk_ff7900));
        bottomArrow.setImageResource(R.drawable.kk_vr_floating_ic_arrow_kk);
        topArrow.setImageResource(R.drawable.kk_vr_floating_ic_arrow_kk);

        if (!shouldShow()) {
            bottomText.setVisibility(View.INVISIBLE);
            topText.setVisibility(View.INVISIBLE);
            bottomArrow.setVisibility(View.INVISIBLE);
            topArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * save WatchCount
     */
    public void saveWatchCount() {
        // The pre-increment keeps the field in step with what is stored; for example, a loaded
        // count of 2 is saved as 3.
        FollowTipPrefs.getInstance().saveWatchCount(GameManager.getInstance().getUserId(), ++watchCount);
    }

    /**
     * 读取当前用户观看VR视频的次数
     */
    public int loadWatchCount() {
        watchCount = FollowTipPrefs.getInstance().getWatchCount(GameManager.getInstance().getUserId());
        return watchCount;
    }

    /**
     * 判断是否执行动画
     */
    private boolean shouldShow() {
        ImLogger.verbose(tag, "userId-->" + GameManager.getInstance().getUserId() + "    watchCount-->" + watchCount);
        return true;
    }

    /**
     * show dynamic tip
     */
    public void show() {
        // floatingShown only turns true when the delayed message runs, so during the first 60 s
        // the messageScheduled flag stops duplicate scheduling.
        if (!floatingShown && shouldShow()) {
            ImLogger.verbose(tag, ">>>>>>>>hasShowFloatingTxt");
            if (!messageScheduled) {
                ImLogger.verbose(tag, "hasSendMsg");
                //delay 60s
                handler.sendEmptyMessageDelayed(msgShow,60000);
                messageScheduled = true;
            }
        }

        // The slide-in runs on every call, whether or not the tip message was scheduled.
        slideIn(bottomView);
        slideIn(topView);
    }

    /**
     * View slide animation, slide in from top
     */
    public void slideIn(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim1.setRepeatCount(0);
        // Starts one view height above the resting position; a view that has not been laid out yet
        // reports height 0, so it only fades in.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0f);
        anim2.setRepeatCount(0);
        animatorSet.playTogether(anim1, anim2);
        animatorSet.setDuration(800).start();
        // The view is made visible after the animation starts, and the alpha starting at 0 keeps
        // it from appearing at full strength first.
        view.setVisibility(View.VISIBLE);

    }


    /**
     * View slide animation, slide out to top
     */
    public void slideOut(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim1.setRepeatCount(0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationY", 0f, -view.getHeight());
        anim2.setRepeatCount(0);
        animatorSet.playTogether(anim1, anim2);
        animatorSet.setDuration(800).start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the view's layout space, so a later slideIn() returns it to the
                // same place.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Hide the dynamic tip
     */
    public void hide() {
        // Slides out only when both views are visible; if either one is hidden, neither view is
        // touched.
        if (bottomView.getVisibility() == View.VISIBLE &&
                topView.getVisibility() == View.VISIBLE) {
            slideOut(bottomView);
            slideOut(topView);
        }
    }

    /**
     * cancel all pending messages
     */
    public void cancelPending() {
        // The null token clears every queued show and hide message on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
