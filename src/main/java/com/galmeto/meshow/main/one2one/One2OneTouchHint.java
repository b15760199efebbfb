/*
 * Shows a one-time touch hint while the AppSettings flag isShow1v1Float is set. The constructor
 * inflates the stub hidden, and showHint clears the flag, scales the hint in from its top edge,
 * waits 5 seconds and scales it back out. Clearing the flag in showHint means the hint appears at
 * most once until the flag is set again.
 */
package com.galmeto.meshow.main.one2one;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.meshow.AppSettings;

public class One2OneTouchHint {
    private ViewStub stubView;
    private View touchView;
    private Handler hideHandler;

    public One2OneTouchHint(View container, Handler handler) {
        // The stub is inflated and the handler created only when the flag is set; otherwise
        // touchView and hideHandler stay null.
        if (AppSettings.getInstance().isShow1v1Float()) {
            stubView = (ViewStub) container.findViewById(R.id.stub_1v1_touch);
            if (touchView == null) {
                touchView = stubView.inflate();
                touchView.setVisibility(View.GONE);
            }
            hideHandler = new Handler();
        }
    }

    public void showHint() {
        if (AppSettings.getInstance().isShow1v1Float()) {
            AppSettings.getInstance().setShow1v1Float(false);
            // Scales Y from 0 to 1 with a duration argument of 300; a pivot of 0 grows the view
            // down from its top edge. The view becomes visible only when the animation starts, and
            // hiding is scheduled 5000 ms after it ends.
            ObjectAnimator anim = AnimationHelper.scaleY(touchView, 300, 0, 1);
            touchView.setPivotY(0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    touchView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    hideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideHint();
                        }
                    }, 5000);
                }
            });
            anim.start();
        }
    }

    private void hideHint() {
        // The reverse of showHint: Y scales from 1 to 0, and the view is set to GONE at the end so
        // it no longer takes space or touches.
        ObjectAnimator anim = AnimationHelper.scaleY(touchView, 300, 1, 0);
        touchView.setPivotY(1);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                touchView.setVisibility(View.GONE);
            }
        });
        anim.start();
    }
}
