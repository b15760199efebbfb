/*
 * Shows the result panel for one answer round: round label, group name, reward results, a
 * resurgence icon and count, and an end-status badge. showResult fills these views. When
 * resurgence is allowed it runs a five-second countdown that swaps in a resurgence layout with a
 * fade-and-grow animation partway through, then plays the reverse animation and restores the
 * result views when that ends. Otherwise it shows the result views at once. mTriggered is shared
 * by the timer callbacks and cancelTimer so the swap fires once per countdown. bindViews must run
 * before showResult, which writes into the views it looks up.
 */
package com.galmeto.meshow.room.answer.result;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.ResultLayout;
import com.galmeto.meshow.struct.RewardGroup;

public class AnswerResultView extends BasePanel {

    public AnswerResultView(Context context, View v) {
        super(context, v);
    }

    private TextView mRound;
    private ImageView mResurgence;
    private TextView mEnd;
    private TextView mContent;
    private TextView mResurgenceCount;
    private ResultLayout mResultLayout;

    private LinearLayout mResurgenceLayout;
    /**
     * Set by the first qualifying tick so the resurgence layout and its entry animation fire only
     * once per countdown; cleared by showResult and cancelTimer.
     */
    private boolean mTriggered;

    @Override
    public void bindViews(View view) {
        mRound = (TextView) view.findViewById(R.id.tv_round);
        mResurgence = (ImageView) view.findViewById(R.id.iv_resurge);
        mEnd = (TextView) view.findViewById(R.id.tv_end);
        mContent = (TextView) view.findViewById(R.id.tv_content);


        mResultLayout = (ResultLayout) view.findViewById(R.id.rl_result);
        mResurgenceLayout = (LinearLayout) view.findViewById(R.id.ll_resurgence);
        mResurgenceCount = (TextView) view.findViewById(R.id.tv_resurge_count);
    }

    /**
     * resurgeCount only picks the icon, resurgeNum is the number printed in the count text,
     * canResurgence chooses between the countdown and the immediate result view, and resultStatus
     * feeds both the result layout and the end badge. On the countdown path the result views keep
     * their current visibility until the timer swaps them.
     */
    public void showResult(RewardGroup group, int resurgeCount, int resurgeNum, boolean canResurgence, int correctCount, int errorCount, int resultStatus) {
        mTriggered = false;
        // Five seconds with one-second ticks: the check below catches the first tick with under
        // three seconds left, so the resurgence layout appears a few seconds in and stays until
        // onFinish animates it out.
        mResurgeTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 3000 && !mTriggered) {
                    mTriggered = true;
                    showResurgenceView();
                    playResurgenceIn();
                }
            }

            @Override
            public void onFinish() {
                // The result views come back only when this exit animation ends, through its
                // listener, not here.
                playResurgenceOut();
            }
        };

        if (canResurgence) {
            mResurgeTimer.start();
        } else {
            showResultView();
        }

        // The label and the number are joined by one space, so resurgeNum 2 gives the label
        // followed by " 2".
        mResurgenceCount.setText(context.getString(R.string.kk_answer_resurgence_count) + " " + resurgeNum);
        // The round string takes groupStatus and limit as its two format arguments, both passed as
        // strings, for example "3" and "12".
        mRound.setText(context.getString(R.string.kk_answer_round, String.valueOf(group.groupStatus), String.valueOf(group.limit)));
        DebugLog.info("Answer", "Answer can resurgence count =" + resurgeCount);
        // Zero or a negative count picks the no-resurgence icon; any positive count picks the
        // normal one.
        if (resurgeCount <= 0) {
            mResurgence.setImageResource(R.drawable.kk_answer_no_resurgence);
        } else {
            mResurgence.setImageResource(R.drawable.kk_answer_resurgence);
        }
        mContent.setText(group.groupName);
        mResultLayout.setResults(group.rewards, group.totalRewardCount(), correctCount, errorCount, resultStatus);
        showResultStatus(resultStatus);
    }


    /**
     * Hides every result widget except mEnd, so the end badge stays on screen next to the
     * resurgence layout.
     */
    private void showResurgenceView() {
        mRound.setVisibility(View.GONE);
        mResurgence.setVisibility(View.GONE);
        mResurgenceCount.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.GONE);
        mResurgenceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses showResurgenceView and also forces mEnd visible.
     */
    private void showResultView() {
        mRound.setVisibility(View.VISIBLE);
        mEnd.setVisibility(View.VISIBLE);
        mResurgence.setVisibility(View.VISIBLE);
        mResurgenceCount.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.VISIBLE);
        mResurgenceLayout.setVisibility(View.GONE);
    }


    /**
     * Over 500 ms, alpha goes from 0 to 1 while both scales go from 0.25 to 1 together.
     */
    private void playResurgenceIn() {
        AnimatorSet animator = new AnimatorSet();
        ObjectAnimator in = ObjectAnimator.ofFloat(mResurgenceLayout, "alpha", 0.0f, 1.0f);
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(mResurgenceLayout, "scaleX", 0.25f, 1f);
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(mResurgenceLayout, "scaleY", 0.25f, 1f);
        animator.playTogether(in, scaleXIn, scaleYIn);
        animator.setDuration(500).start();
    }

    /**
     * Mirrors playResurgenceIn: over 500 ms, alpha goes from 1 to 0 and both scales go from 1 to
     * 0.25.
     */
    private void playResurgenceOut() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator out = ObjectAnimator.ofFloat(mResurgenceLayout, "alpha", 1f, 0f);
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(mResurgenceLayout, "scaleX", 1f, 0.25f);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(mResurgenceLayout, "scaleY", 1f, 0.25f);
        animatorSet.playTogether(out, scaleXOut, scaleYOut);
        animatorSet.setDuration(500).start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showResultView();
            }
        });
    }

    /**
     * Holds the countdown most recently built by showResult so cancelTimer can stop it; it is null
     * until showResult first runs.
     */
    private CountDownTimer mResurgeTimer;


    /**
     * 结束状态：1 - 答对，2、3 - 答错，4 - 复活，5 - 游客
     *
     * @param endStatus 结束状况
     */
    private void showResultStatus(int endStatus) {
        // mEnd is made visible for every status. Codes 2 and 3 get the same error styling. Code 5
        // gets no icon. Any other code leaves the icon, background and text from the previous
        // call.
        mEnd.setVisibility(View.VISIBLE);
        Drawable resultIcon = null;
        switch (endStatus) {
            case 1: //  1 - 答对
                resultIcon = context.getResources().getDrawable(R.drawable.kk_answer_correct);
                // setCompoundDrawables draws with the bounds already on the drawable, so the
                // bounds are set here to the icon's own minimum size before it is attached.
                resultIcon.setBounds(0, 0, resultIcon.getMinimumWidth(), resultIcon.getMinimumHeight());
                mEnd.setCompoundDrawables(resultIcon, null, null, null);
                mEnd.setBackgroundResource(R.drawable.kk_bg_answer_correct_shape);
                mEnd.setText(context.getString(R.string.kk_answer_result_correct));
                break;
            case 2: //  2 - 答错
                resultIcon = context.getResources().getDrawable(R.drawable.kk_answer_error);
                resultIcon.setBounds(0, 0, resultIcon.getMinimumWidth(), resultIcon.getMinimumHeight());
                mEnd.setCompoundDrawables(resultIcon, null, null, null);
                mEnd.setBackgroundResource(R.drawable.kk_bg_answer_error_shape);
                mEnd.setText(context.getString(R.string.kk_answer_result_error));
                break;
            case 3: //  3 - 答错
                resultIcon = context.getResources().getDrawable(R.drawable.kk_answer_error);
                resultIcon.setBounds(0, 0, resultIcon.getMinimumWidth(), resultIcon.getMinimumHeight());
                mEnd.setCompoundDrawables(resultIcon, null, null, null);
                mEnd.setBackgroundResource(R.drawable.kk_bg_answer_error_shape);
                mEnd.setText(context.getString(R.string.kk_answer_result_error));
                break;
            case 4: //  4 - 复活
                resultIcon = context.getResources().getDrawable(R.drawable.kk_answer_title_resurgence);
                resultIcon.setBounds(0, 0, resultIcon.getMinimumWidth(), resultIcon.getMinimumHeight());
                mEnd.setCompoundDrawables(resultIcon, null, null, null);
                mEnd.setBackgroundResource(R.drawable.kk_bg_answer_resurgence_shape);
                mEnd.setText(context.getString(R.string.kk_answer_result_resurgence));
                break;
            case 5: //  5 - 游客
                // Clears any icon left by a previous status, since visitors get text and
                // background only.
                mEnd.setCompoundDrawables(null, null, null, null);
                mEnd.setBackgroundResource(R.drawable.kk_bg_answer_visitor_shape);
                mEnd.setText(context.getString(R.string.kk_answer_result_visitor));
                break;
        }

    }

    /**
     * Stops further ticks and onFinish from the current countdown and re-arms the trigger. It
     * changes no visibility, so a resurgence layout already shown stays shown.
     */
    public void cancelTimer() {
        if (null != mResurgeTimer) {
            mResurgeTimer.cancel();
        }
        mTriggered = false;
    }
}
