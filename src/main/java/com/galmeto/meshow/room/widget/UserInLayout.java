/*
 * A frame layout that shows a user-entry banner. It inflates a normal and a potential section
 * whose child views are public so UserInEnterBinder.onBind can fill them. The banner appears by
 * sliding in from the left over 150 ms and disappears by fading alpha over 100 ms. Both animators
 * are built once and reused, and their listeners keep shown and lastShowTime up to date. A handler
 * polls tryHide every 300 ms. For messages at level none, it hides the banner directly after 1 s
 * if the UserInQueue has more waiting, or fades it out after 2 s otherwise.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.UserInEnterBinder;

public class UserInLayout extends FrameLayout {

    /**
     * Set when the slide-in starts. tryHide measures its 1 s and 2 s limits from here.
     */
    private long lastShowTime;
    /**
     * True from the start of a slide-in until the fade ends or tryHide hides the view directly.
     */
    public boolean shown;
    ReachBottomListener reachBottomListener;

    public RelativeLayout normalLayout;
    public ImageView identifyIcon1;
    public ImageView identifyIcon2;
    public ImageView identifyIcon3;
    public TextView identifyText4;
    public TextView contentText;
    public ImageView carIcon;
    public ImageView starIcon;
    public View medalPadding;

    public RelativeLayout potentialLayout;
    public TextView nicknameText;
    public ImageView potentialCarIcon;

    private ObjectAnimator slideInAnimator;
    private ObjectAnimator fadeOutAnimator;

    private UserInEnterBinder chatMessage;
    private UserInQueue manager;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view. Message 0
     * starts the fade-out, and message 2 polls tryHide.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    fadeOutAnimator.start();
                    break;
                case 2:
                    // A false result re-posts the poll, so it repeats every 300 ms until tryHide
                    // returns true or clearMessages removes it.
                    if (!tryHide())
                        sendEmptyMessageDelayed(2, 300);
            }
        }
    };

    public UserInLayout(Context context) {
        super(context);
    }

    public UserInLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates the children and starts polling. The other two leave
        // every view field null.
        View view = LayoutInflater.from(context).inflate(R.layout.kk_room_chat_user_in_layout, this);

        normalLayout = (RelativeLayout) view.findViewById(R.id.layout_normal);
        identifyIcon1 = (ImageView) view.findViewById(R.id.user_identify_1);
        identifyIcon2 = (ImageView) view.findViewById(R.id.user_identify_2);
        identifyIcon3 = (ImageView) view.findViewById(R.id.user_identify_3);
        identifyText4 = (TextView) view.findViewById(R.id.user_identify_4);
        contentText = (TextView) view.findViewById(R.id.content);
        carIcon = (ImageView) view.findViewById(R.id.car);
        starIcon = (ImageView) view.findViewById(R.id.user_in_star);
        medalPadding = view.findViewById(R.id.medal_padding);

        potentialLayout = (RelativeLayout) view.findViewById(R.id.layout_potential);
        nicknameText = (TextView) view.findViewById(R.id.nickname);
        potentialCarIcon = (ImageView) view.findViewById(R.id.car_potential);

        // Starts the first poll. With no manager or message set yet, tryHide returns true and
        // polling stops at once.
        handler.sendEmptyMessage(2);
    }

    public UserInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface ReachBottomListener {}

    // Returns true when polling can stop: nothing to watch, or the view was hidden.
    private boolean tryHide() {
        if (manager == null || chatMessage == null)
            return true;

        // Only level-none messages time out. Any other level returns false on every poll, so the
        // poll continues until clearMessages removes it.
        if (chatMessage.userLevel == UserInEnterBinder.UserInLevel.none) {
            // For example, shown at t = 0 with another entry pending, the first poll after 1 s
            // makes the view invisible with no fade.
            if (System.currentTimeMillis() - lastShowTime > 1000 && manager.hasPending()) {
                setVisibility(View.INVISIBLE);
                shown = false;
                return true;
            }

            // With nothing pending, the banner stays up to 2 s and then fades out through
            // hideWithFade.
            if (System.currentTimeMillis() - lastShowTime > 2000) {
                hideWithFade(null);

                return true;
            }
            else
                return false;
        }
        else
            return false;
    }

    public void showWithSlideIn(final AnimatorListenerAdapter onAnimatorEndListener) {
        setVisibility(View.VISIBLE);

        if (slideInAnimator == null) {
            // Moves translationX from one screen width to the left back to 0.
            slideInAnimator = ObjectAnimator.ofFloat(this, "translationX", -AppConfig.screenWidth, 0);
            slideInAnimator.setDuration(150);
            slideInAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Resetting alpha at start makes a view left transparent by an earlier fade
                    // visible again during the slide.
                    shown = true;
                    lastShowTime = System.currentTimeMillis();
                    setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        }

        // Caller listeners accumulate on the shared animator and fire on every later slide-in
        // until removeShowListener removes them.
        if (onAnimatorEndListener != null)
            slideInAnimator.addListener(onAnimatorEndListener);

        slideInAnimator.start();
    }

    public void removeShowListener(AnimatorListenerAdapter listener) {
        if (slideInAnimator != null)
            slideInAnimator.removeListener(listener);
    }

    public void show() {
        showWithSlideIn(null);
    }

    public void hideWithFade(final AnimatorListenerAdapter onAnimatorEndListener) {
        if (fadeOutAnimator == null) {
            // Fades alpha from 1 to 0. The view stays at alpha 0 until the next slide-in restores
            // it.
            fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            fadeOutAnimator.setDuration(100);
            final AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding at the end rather than the start lets the fade be seen. This callback
                    // also runs when the fade is cancelled.
                    setVisibility(View.INVISIBLE);
                    shown = false;
                }
            };
            fadeOutAnimator.addListener(listener);

        }

        // Like the slide-in, caller listeners stay attached for every later fade until
        // removeHideListener removes them.
        if (onAnimatorEndListener != null)
            fadeOutAnimator.addListener(onAnimatorEndListener);

        fadeOutAnimator.start();
    }

    public boolean isShownState() {
        return shown;
    }

    /**
     * If the view is already shown and not fading out, the new message is bound in place and there
     * is no new animation or poll. Otherwise any running fade is cancelled, binding comes first,
     * then polling restarts and the view slides in.
     */
    public void showMessage(UserInEnterBinder msg) {
        this.chatMessage = msg;

        // Visibility is set before branching, so a view made invisible by tryHide is visible again
        // in every branch.
        setVisibility(View.VISIBLE);
        if (isShownState()) {
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                // Cancelling fires the fade's end callback, which makes the view invisible and
                // clears shown. The show() below makes it visible and slides it in again.
                fadeOutAnimator.cancel();
                msg.onBind(this);
                // Restarting the poll gives the new message its own timeout, since an earlier poll
                // may already have stopped.
                handler.sendEmptyMessage(2);
                show();
            }
            else
                msg.onBind(this);
        }
        else {
            msg.onBind(this);
            handler.sendEmptyMessage(2);
            show();
        }
    }

    public void showMessageWithListener(UserInEnterBinder msg, AnimatorListenerAdapter hideListener) {
        // Unlike showMessage, this neither stores the message nor restarts the poll, so tryHide
        // keeps using whatever chatMessage was set before.
        msg.onBind(this);
        showWithSlideIn(hideListener);
    }

    public void setReachBottomListener(ReachBottomListener listener) {
        this.reachBottomListener = listener;
    }

    public void clearMessages() {
        // Removes both the pending poll and any queued fade message.
        handler.removeCallbacksAndMessages(null);
    }

    public void setManager(UserInQueue manager) {
        this.manager = manager;
    }

    public void removeHideListener(AnimatorListenerAdapter listener) {
        // Precondition: hideWithFade has run at least once, because the fade animator is created
        // there.
        fadeOutAnimator.removeListener(listener);
    }
}
