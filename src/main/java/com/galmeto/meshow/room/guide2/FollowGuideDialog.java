/*
 * Guides the user to the room's follow button, using only the dialog's own layout and no view
 * inside the room. If the container has no follow button, the dialog cancels at once. Otherwise,
 * after the button's next layout pass, it lines the guide up with the button's screen x, hides the
 * real button and animates the guide. Tapping the pulsing frame records a stat remark, clicks the
 * real button and cancels. followShown records that the real button is hidden so onDismissed can
 * reveal it.
 */
package com.galmeto.meshow.room.guide2;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;

public class FollowGuideDialog extends GuideDialog {

    private View followButton;
    private AnimatorSet animatorSet;
    private boolean followShown;

    public FollowGuideDialog(@NonNull Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_follow_guide;
    }

    @Override
    protected int getGuideLayoutId() {
        // Returning 0 makes GuideDialog skip inflating anything into the room container.
        return 0;
    }

    @Override
    protected void onDismissed(DialogInterface dialog) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (followShown && followButton != null) {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        followButton = container.findViewById(R.id.follow);
        if (followButton == null) {
            // This runs inside the constructor, so the dialog is cancelled before it is ever
            // shown.
            cancel();
            return;
        }
        // Posted so the button's on-screen position is read after layout.
        followButton.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                followButton.getLocationOnScreen(location);
                int x = location[0];
                View followRoot = findViewById(R.id.follow_root);
                RelativeLayout.LayoutParams frams = (RelativeLayout.LayoutParams) followRoot.getLayoutParams();
                // The guide's left margin is the button's screen x minus 5 dp, for example x 600
                // px at 3x density gives 585 px.
                frams.leftMargin = x - CommonUtil.dpToPx(5);
                followRoot.setLayoutParams(frams);
                followButton.setVisibility(View.INVISIBLE);
                followShown = true;


                View textArea = rootView.findViewById(R.id.text_area);
                final View followFrame = rootView.findViewById(R.id.scale);
                followFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (animatorSet != null) {
                            animatorSet.cancel();
                        }
                        StatRemark.insertRemarkArgs("42", "30006", new String[]{"param", "2"});
                        followButton.performClick();
                        followButton.setVisibility(View.VISIBLE);
                        // The button is already visible again here, so onDismissed need not reveal
                        // it.
                        followShown = false;
                        cancel();
                    }
                });

                AnimatorSet slide = createSlideAnimator(true, textArea, 400, CommonUtil.dpToPx(10), 0f);
                // The frame pulses with X between 0.8 and 1 and Y between 0.7 and 1.
                AnimatorSet chat1Pulse = createPulseAnimator(followFrame, 400, 0.8f, 0.7f);

                animatorSet = new AnimatorSet();
                animatorSet.play(slide).with(chat1Pulse);
                animatorSet.start();

            }
        });

    }

}
