/*
 * Runs the share-gold chest animation in the landscape room and asks whether the chest should be
 * offered. On a new room, all animations and queued handler work are cancelled before a
 * RoomInfoRequest is submitted. A successful result with fanFeedBack 1 calls the ChestCallback's
 * showChest, and any other successful result cancels again. startLoop plays the animation at once
 * and then every 15 s. The gold icon fades in over 500 ms and flips on its Y axis for 1 s starting
 * 500 ms later. Then the round star drawable plays for 3 s before both icons are reset and hidden.
 * onBeforeShow and onPageHidden cancel everything.
 */
package com.galmeto.meshow.room.UI.hori;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.RoomInfoRequest;
import com.galmeto.kkcommon.parser.FanFeedBackParser;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

public class ShareGoldView extends BaseRoomPresenter implements RoomEventListener.PageListener {

    private static final String TAG = ShareGoldView.class.getSimpleName();
    private Context context;
    /**
     * Holds the last fanFeedBack value from the share request. A value of 1 is the only one that
     * triggers showChest.
     */
    private int resultType;
    private RoomCallbacks.ChestCallback listener;
    private View rootView;
    private ImageView goldIcon;
    private ImageView roundIcon;
    private AlphaAnimation alphaAnimator;
    private ObjectAnimator rotateAnimator;
    private AnimationDrawable chestAnimation;

    /**
     * Reposts itself 15000 ms after each run, so the animation repeats until cancelAll clears the
     * handler queue.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            playGoldAnimation();
            mainHandler.postDelayed(this, 15000);
        }
    };

    public ShareGoldView(View rootView, Context context, RoomCallbacks.ChestCallback listener) {
        this.context = context;
        this.listener = listener;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        goldIcon = rootView.findViewById(R.id.kk_share_gold_icon);
        roundIcon = rootView.findViewById(R.id.kk_share_round);
    }

    private void playGoldAnimation() {
        if (goldIcon != null) {
            // Fades the icon from invisible to opaque over 500 ms. setFillAfter keeps it opaque
            // once the fade ends.
            alphaAnimator = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimator.setDuration(500L);
            alphaAnimator.setFillAfter(true);
            alphaAnimator.setFillBefore(false);
            alphaAnimator.setRepeatMode(Animation.REVERSE);
            goldIcon.startAnimation(alphaAnimator);

            // The keyframes 0, 180, 0 turn the icon half way round and back, over the 1000 ms set
            // when the flip starts.
            rotateAnimator = ObjectAnimator.ofFloat(goldIcon, "rotationY", new float[]{0F, 180F, 0F});
            // Starts the flip after 500 ms, once the fade is done. rotateAnimator is null-checked
            // because resetAnimations may have cleared it in the meantime.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainHandler.removeCallbacks(this);
                    if (rotateAnimator != null) {
                        rotateAnimator.setDuration(1000).start();
                    }
                }
            }, 500);
            goldIcon.setVisibility(View.VISIBLE);

            // The flip starts 500 ms later, so this listener is in place before it runs and sees
            // its end.
            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The background is set fresh each time so that getBackground returns the
                    // AnimationDrawable to start. It plays for 3000 ms before resetAnimations
                    // hides both icons.
                    roundIcon.setBackgroundResource(R.drawable.kk_share_chest_round_star_anim);
                    chestAnimation = (AnimationDrawable) roundIcon.getBackground();
                    roundIcon.setVisibility(View.VISIBLE);
                    if (chestAnimation != null) {
                        chestAnimation.start();
                    }
                    if (mainHandler != null) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mainHandler.removeCallbacks(this);
                                resetAnimations();
                            }
                        }, 3000);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Posts the loop rather than running it, so the first animation happens on a later handler
     * turn, not inside this call.
     */
    public void startLoop() {
        if (rootView != null && mainHandler != null) {
            mainHandler.post(loopRunnable);
        }
    }


    public void resetAnimations() {
        // Each animation is stopped and its field set to null, so the next playGoldAnimation
        // builds new ones. Both icons end up GONE.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.end();
            rotateAnimator.removeAllListeners();
            rotateAnimator = null;
        }
        if (chestAnimation != null) {
            chestAnimation.stop();
            chestAnimation = null;
        }
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
            alphaAnimator = null;
        }
        goldIcon.setVisibility(View.GONE);
        roundIcon.setVisibility(View.GONE);
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        cancelAll();
        // cancelAll has just set all three fields to null through resetAnimations before this
        // check.
        if (rotateAnimator == null && alphaAnimator == null && chestAnimation == null) {
            requestShareInfo(roomInfo);
        }
    }

    private void requestShareInfo(GiftBundle roominfo) {
        if (roominfo != null) {
            TaskRegistry.getInstance().submit(
                new RoomInfoRequest(context, new ResultCallback<FanFeedBackParser>() {
                    @Override
                    public void onResult(FanFeedBackParser parser) throws Exception {
                        // Only a successful parse changes state. A failed one leaves the view as
                        // it was.
                        if (parser.isSuccess()) {
                            resultType = parser.fanFeedBack;
                            if (resultType == 1 && listener != null) {
                                listener.showChest();
                                DebugLog.debug(TAG, "HORI");
                            } else {
                                cancelAll();
                            }
                        }
                    }
                }, roominfo.getRoomId()));
        }

    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        cancelAll();
    }

    @Override
    public void onPageChanged(int page) {
        // do nothing
    }

    public void cancelAll() {
        resetAnimations();
        if (mainHandler != null) {
            // Passing null removes every pending runnable and message on the handler, including
            // the 15 s loop and the delayed flip and reset.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPageShown() {
        // do nothing
    }

    @Override
    public void onPageHidden() {
        cancelAll();
    }

}
