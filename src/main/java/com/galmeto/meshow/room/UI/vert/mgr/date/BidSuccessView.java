/*
 * Shows a banner inflated from a ViewStub with a given text. The banner fades and scales in over
 * 500 ms, then hides 3000 ms after the animation ends. hide() stops both stages at once.
 */
package com.galmeto.meshow.room.UI.vert.mgr.date;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.DurationTimer;

public class BidSuccessView {

    private View view;
    private ViewStub stub;
    private TextView nameText;

    private AnimatorSet animatorSet;
    private DurationTimer timer;

    public BidSuccessView(Context context, View rootView) {
        stub = (ViewStub) rootView.findViewById(R.id.stub_date_bid_success);
    }

    public void show(String picUrl) {
        if (view == null) {
            // Inflated on the first show only; after that the stub is out of the hierarchy and
            // view is reused.
            view = stub.inflate();
            nameText = (TextView) view.findViewById(R.id.name);
        }

        if (nameText != null) {
            nameText.setText(picUrl);
        }

        // The animator set and timer are built once and reused on every show.
        if (animatorSet == null) {
            ObjectAnimator alphaAnimator = AnimationHelper.createAlpha(view, 500, 0.0F, 1.0F);
            ObjectAnimator scaleAnimator = AnimationHelper.createScale(view, 500, 0.0F, 1.0F);
            animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnimator)
                    .with(scaleAnimator);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible here because an earlier show or hide may have left the view
                    // GONE.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The hide timer counts only after the 500 ms animation ends, so the banner
                    // stays up about 3.5 s in total.
                    timer.start();
                }
            });

            timer = new DurationTimer(3000L);
        }

        // cancel drops the timer's listener, so it is set again after each cancel.
        timer.cancel();
        timer.setListener(new DurationTimer.OnFinishListener() {
            @Override
            public void onFinish() {
                view.setVisibility(View.GONE);
            }
        });
        animatorSet.start();
    }

    public void hide() {
        if (animatorSet != null) {
            // Cancelling a running AnimatorSet also fires onAnimationEnd, which starts the timer.
            // That is why the timer is cancelled after this step, not before.
            animatorSet.cancel();
        }

        // hide() cancels the timer and sets the view GONE itself.
        if (timer != null) {
            timer.cancel();
        }
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
