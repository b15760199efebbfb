/*
 * Floats "+score" labels over a RelativeLayout. Each call adds a bold TextView at the left or
 * right edge and animates it through two sequential 1500 ms halves along cubic curves, moving it
 * up while it shrinks and fades. Each half's update listener turns the curve point into layout
 * margins measured from fixed dp bases, and the bases are chosen so that the second half starts
 * where the first ended. When the set ends, the label is removed and the live count drops.
 * release() nulls the context, after which new calls and pending frame updates return early.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class PkStarUpAnimation extends RelativeLayout {
    private Context context;
    /**
     * Labels added minus labels removed; reset() zeroes it but does not remove labels still on
     * screen.
     */
    private int activeCount;

    /**
     * Margin bases in dp. The first half starts at left 5 or right 5 with top 208. The second half
     * starts at left 6 or right 4, with top 125 on the left and 121 on the right. These match the
     * first half's end points: 5 + 1 = 6 and 208 - 83 = 125 on the left, 5 - 1 = 4 and 208 - 87 =
     * 121 on the right, so the label does not jump between halves.
     */
    private final int leftMarginBase = 5;
    private final int leftMarginAlt = 6;
    private final int topMarginBase = 208;
    private final int topMarginAlt = 125;
    private final int rightMarginBase = 5;
    private final int rightMarginAlt = 4;
    private final int topMarginRight = 121;

    public PkStarUpAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void reset() {
        activeCount = 0;
    }

    public void release() {
        reset();
        context = null;
    }

    private void removeAnimatedView(View view) {
        view.clearAnimation();
        removeView(view);
        activeCount--;
    }

    public void showScoreFloat(long score, boolean isUpward) {
        // After release() no label is created.
        if (context == null) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setText("+" + score);
        // The flag picks both the colour and the side: true keeps the default left alignment,
        // false aligns the label to the parent's right edge.
        textView.setTextColor(context.getResources().getColor(isUpward ? R.color.kk_FF37FF : R.color.kk_0089FF));
        textView.setTextSize(21);
        textView.setMaxLines(1);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.CENTER);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (isUpward) {
            layoutParams.leftMargin = CommonUtil.dpToPxCtx(context, 5);
        } else {
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = CommonUtil.dpToPxCtx(context, 5);
        }
        layoutParams.topMargin = topMarginBase;

        addView(textView, layoutParams);
        textView.invalidate();
        // Counted here and decremented by RemoveViewListener when the whole set ends.
        activeCount++;

        Animator anim = buildAnimator(textView, isUpward);
        anim.addListener(new RemoveViewListener(textView));
        anim.start();
    }

    private Animator buildAnimator(View target, boolean isUpward) {
        // The same flag chooses the left-side pair of curves or the right-side pair for both
        // halves.
        ValueAnimator firstHalf = isUpward ? createFirstArc(target) : createFirstFall(target);
        ValueAnimator secondHalf = isUpward ? createSecondArc(target) : createSecondFall(target);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(firstHalf);
        // The second half starts only after the first ends, so a label lives about 3000 ms.
        animatorSet.play(secondHalf).after(firstHalf);
        // An AnimatorSet passes its interpolator to its child animators, so both curves advance at
        // a constant rate over time.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setTarget(target);
        return animatorSet;
    }

    private ValueAnimator createFirstArc(View target) {
        PointF control1 = new PointF(CommonUtil.dpToPxCtx(context, 12), CommonUtil.dpToPxCtx(context, 24));
        PointF control2 = new PointF(CommonUtil.dpToPxCtx(context, 7), CommonUtil.dpToPxCtx(context, 48));
        PointF end = new PointF(CommonUtil.dpToPxCtx(context, 1), CommonUtil.dpToPxCtx(context, 83));
        PointF start = new PointF(0, 0);

        // The curve runs from (0, 0) through the two control points to the end, all as pixel
        // offsets; the update listener adds them to the dp bases.
        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.addUpdateListener(new PathUpdateListener(target, 1, true));
        animator.setTarget(target);
        animator.setDuration(1500L);
        return animator;
    }

    private ValueAnimator createSecondArc(View target) {
        // Negative x control points bend this half to the left before it ends 6 dp to the right of
        // its start.
        PointF control1 = new PointF(-CommonUtil.dpToPxCtx(context, 12), CommonUtil.dpToPxCtx(context, 27));
        PointF control2 = new PointF(-CommonUtil.dpToPxCtx(context, 8), CommonUtil.dpToPxCtx(context, 56));
        PointF end = new PointF(CommonUtil.dpToPxCtx(context, 6), CommonUtil.dpToPxCtx(context, 98));
        PointF start = new PointF(0, 0);

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.addUpdateListener(new PathUpdateListener(target, 2, true));
        animator.setTarget(target);
        animator.setDuration(1500L);
        return animator;
    }

    private ValueAnimator createFirstFall(View target) {
        // On the right side x is subtracted from the right margin, so these negative x values
        // first move the label away from the edge, and the end x of 1 dp leaves it 1 dp closer.
        PointF control1 = new PointF(-CommonUtil.dpToPxCtx(context, 10), CommonUtil.dpToPxCtx(context, 29));
        PointF control2 = new PointF(-CommonUtil.dpToPxCtx(context, 14), CommonUtil.dpToPxCtx(context, 58));
        PointF end = new PointF(CommonUtil.dpToPxCtx(context, 1), CommonUtil.dpToPxCtx(context, 87));
        PointF start = new PointF(0, 0);

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.addUpdateListener(new PathUpdateListener(target, 1, false));
        animator.setTarget(target);
        animator.setDuration(1500L);
        return animator;
    }

    private ValueAnimator createSecondFall(View target) {
        PointF control1 = new PointF(CommonUtil.dpToPxCtx(context, 14), CommonUtil.dpToPxCtx(context, 27));
        PointF control2 = new PointF(CommonUtil.dpToPxCtx(context, 1), CommonUtil.dpToPxCtx(context, 56));
        // An end x of -12 dp gives a right margin of 4 + 12 = 16 dp, so the second half finishes
        // further from the right edge.
        PointF end = new PointF(-CommonUtil.dpToPxCtx(context, 12), CommonUtil.dpToPxCtx(context, 98));
        PointF start = new PointF(0, 0);

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
        animator.addUpdateListener(new PathUpdateListener(target, 2, false));
        animator.setTarget(target);
        animator.setDuration(1500L);
        return animator;
    }

    // Cubic Bezier curve between the start and end values using two control points
    public class BezierEvaluator implements TypeEvaluator {
        private PointF control1;
        private PointF control2;

        public BezierEvaluator(PointF cp1, PointF cp2) {
            this.control1 = cp1;
            this.control2 = cp2;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolatePoint(fraction, (PointF) startValue, (PointF) endValue);
        }

        /**
         * The weights u^3, 3u^2t, 3ut^2 and t^3 sum to 1, so t = 0 returns start and t = 1 returns
         * end. At t = 0.5 they are 0.125, 0.375, 0.375 and 0.125; for the first left curve this
         * gives x = 0.375x12 + 0.375x7 + 0.125x1 = 7.25 dp and y = 0.375x24 + 0.375x48 + 0.125x83
         * = 37.375 dp.
         */
        public PointF interpolatePoint(float t, PointF start, PointF end) {
            PointF point = new PointF();
            float u = 1.0f - t;
            point.x = u * u * u * start.x
                    + 3.0f * u * u * t * this.control1.x
                    + 3.0f * u * t * t * this.control2.x
                    + t * t * t * end.x;
            point.y = u * u * u * start.y
                    + 3.0f * u * u * t * this.control1.y
                    + 3.0f * u * t * t * this.control2.y
                    + t * t * t * end.y;
            return point;
        }
    }

    private class RemoveViewListener extends AnimatorListenerAdapter {
        private View view;

        public RemoveViewListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Attached to the whole AnimatorSet, so it fires once, after both halves.
            removeAnimatedView(view);
        }
    }

    private class PathUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private View view;
        private int variant; // 1 = primary, 2 = secondary
        private boolean rising;

        public PathUpdateListener(View view, int variant, boolean rising) {
            this.view = view;
            this.variant = variant;
            this.rising = rising;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Frames after release() are skipped, and the label stays where it was until the set
            // ends and removes it.
            if (context == null) {
                return;
            }
            PointF point = (PointF) valueAnimator.getAnimatedValue();
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            if (rising) {
                // Left labels move right by x from the left base. Right labels use base - x as
                // their right margin, so a positive x also moves them right, toward the edge.
                params.leftMargin = CommonUtil.dpToPxCtx(context, variant == 1 ? leftMarginBase : leftMarginAlt) + (int) point.x;
            } else {
                params.rightMargin = CommonUtil.dpToPxCtx(context, variant == 1 ? rightMarginBase : rightMarginAlt) - (int) point.x;
            }
            // y is subtracted from the top margin, so a growing y moves the label up on both
            // sides.
            params.topMargin = CommonUtil.dpToPxCtx(context, rising ? (variant == 1 ? topMarginBase : topMarginAlt) : (variant == 1 ? topMarginBase : topMarginRight)) - (int) point.y;
            view.setLayoutParams(params);

            // Scale and alpha change linearly within each half and meet at the join: scale goes
            // 1.0 to 0.8, then 0.8 to 0.6; alpha goes 1.0 to 0.55, then 0.55 to 0.1. Halfway
            // through the first half, a fraction of 0.5 gives scale 0.9 and alpha 0.775.
            float startScale = variant == 1 ? 1.0f : 0.8f;
            float endScale = variant == 1 ? 0.8f : 0.6f;
            float startAlpha = variant == 1 ? 1.0f : 0.55f;
            float endAlpha = variant == 1 ? 0.55f : 0.1f;
            float fraction = valueAnimator.getAnimatedFraction();
            float currentScale = startScale + (endScale - startScale) * fraction;
            view.setScaleX(currentScale);
            view.setScaleY(currentScale);
            view.setAlpha(startAlpha + (endAlpha - startAlpha) * fraction);
        }
    }
}
