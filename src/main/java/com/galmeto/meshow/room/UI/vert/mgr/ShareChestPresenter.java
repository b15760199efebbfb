/*
 * Plays a recurring attention animation on the share-chest icon and asks the server whether the
 * chest applies to the current room. onNewRoom clears any animation and pending work, then submits
 * a room info request. If the request succeeds with status 1, it calls the callback's showChest.
 * startPeriodicShow posts blinkRunnable, which runs playChestAnimation and reposts itself until
 * removeAllCallbacks clears mainHandler. Page hide, onBeforeShow and onNewRoom all go through
 * removeAllCallbacks, which ends the cycle.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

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
import com.galmeto.meshow.room.R;

public class ShareChestPresenter extends BaseRoomPresenter implements RoomEventListener.PageListener {
    private static final String TAG = ShareChestPresenter.class.getSimpleName();
    private Context context;
    private View rootView;
    private RoomCallbacks.ChestCallback callback;
    private int status;
    private ImageView goldIconView;
    private ImageView roundView;
    private AnimationDrawable chestAnimation;
    private ObjectAnimator rotateAnimator;
    private AlphaAnimation fadeAnimation;

    private final Runnable blinkRunnable = new Runnable() {

        @Override
        public void run() {
            playChestAnimation();
            // Reposting itself repeats the cycle every 15000 ms, timed from the start of each run;
            // only removing callbacks from mainHandler stops it.
            mainHandler.postDelayed(this, 15000);
        }
    };

    public ShareChestPresenter(View rootView, Context context, RoomCallbacks.ChestCallback callback) {
        this.context = context;
        this.callback = callback;
        this.rootView = rootView;
        initViews();

    }

    private void initViews() {
        goldIconView = (ImageView) rootView.findViewById(R.id.kk_share_gold_icon);
        roundView = (ImageView) rootView.findViewById(R.id.kk_share_round);
    }

    /**
     * One cycle follows a timeline: fade-in from 0 to 500 ms, rotation from 500 to about 1500 ms,
     * then the star frame animation until stopAnimations runs 3000 ms later, hiding both views
     * near 4500 ms.
     */
    private void playChestAnimation() {
        if (null != goldIconView) {
            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeAnimation.setDuration(500);
            fadeAnimation.setFillAfter(true);
            fadeAnimation.setFillBefore(false);
            fadeAnimation.setRepeatMode(Animation.REVERSE);
            goldIconView.startAnimation(fadeAnimation);

            rotateAnimator = ObjectAnimator.ofFloat(goldIconView, "rotationY", 0.0F, 180.0F, 0.0F);
            // The rotation starts once the fade is done; the null check covers stopAnimations
            // having cleared the animator within those 500 ms.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainHandler.removeCallbacks(this);
                    if (null != rotateAnimator)
                        rotateAnimator.setDuration(1000).start();
                }
            }, 500);
            goldIconView.setVisibility(View.VISIBLE);
            // The listener is attached after the start is scheduled but before the delayed start
            // runs, so it still receives the end of this rotation.
            rotateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    {
                        // The frame animation is read from the round view's background after the
                        // drawable is set, and stopAnimations stops it later.
                        roundView.setBackgroundResource(R.drawable.kk_share_chest_round_star_anim);
                        chestAnimation = (AnimationDrawable) roundView.getBackground();
                        roundView.setVisibility(View.VISIBLE);
                        if (null != chestAnimation)
                            chestAnimation.start();
                        if (null != mainHandler)
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainHandler.removeCallbacks(this);
                                    stopAnimations();
                                }
                            }, 3000);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    public void startPeriodicShow() {
        if (rootView == null || null == mainHandler) return;
        mainHandler.post(blinkRunnable);
    }

    public void stopAnimations() {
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

        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
        // Both views are hidden regardless of which animations were running.
        goldIconView.setVisibility(View.GONE);
        roundView.setVisibility(View.GONE);
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        removeAllCallbacks();

        if (null == rotateAnimator && null == fadeAnimation
                && null == chestAnimation) {
            requestChestStatus(roomInfo);
        }

    }

    private void requestChestStatus(GiftBundle roomInfo) {
        if (null == roomInfo) return;
        // Only a successful result is acted on: status 1 with a callback shows the chest, any
        // other status clears animations and pending handler work, and an unsuccessful result
        // changes nothing.
        TaskRegistry.getInstance().submit(new RoomInfoRequest(context, new ResultCallback<FanFeedBackParser>() {
            @Override
            public void onResult(FanFeedBackParser fanFeedBackParser) throws Exception {
                if (fanFeedBackParser.isSuccess()) {
                    status = fanFeedBackParser.fanFeedBack;
                    if (status == 1&&null!=callback) {
                        callback.showChest();
                    } else {
                        removeAllCallbacks();
                    }
                }
            }
        }, roomInfo.getRoomId()));
    }


    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        removeAllCallbacks();
    }

    @Override
    public void onPageShown() {

    }

    public void removeAllCallbacks() {
        stopAnimations();
        if (null != mainHandler)
            mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageChanged(int second) {

    }

    @Override
    public void onPageHidden() {
        removeAllCallbacks();
    }
}
