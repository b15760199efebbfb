/*
 * Shows a combo count as a stroked "x" and number, with an optional "x<times>" multiplier label,
 * and pops the number with a bouncing scale-down animation. Only the two-argument constructor
 * inflates the child views, applies level 0 and hides the layout, so the setters and animation
 * methods need a view built from XML. The color level picks a fill and stroke pair from two
 * parallel arrays. One lazily built AnimatorSet serves both getAnimator and the internal play
 * path, and its start listener is what makes the layout visible again.
 */
package com.galmeto.game.room.vr.combo.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.game.room.R;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.StrokeTextView;

public class ComboNumberLayout extends FrameLayout {
    /**
     * Indexed together with strokeColors by the clamped level, so both arrays must keep the same
     * length.
     */
    public static int[] fillColors = new int[] {
            Color.parseColor("#ffd200"), Color.parseColor("#ff3161")
    };
    static int[] strokeColors = new int[] {
            Color.parseColor("#564d24"), Color.parseColor("#ffeba7")
    };

    private StrokeTextView  xText;
    private StrokeTextView  numText;
    private TextView  xPerCountText;
    private boolean canShowAni;

    public ComboNumberLayout(Context context) {
        super(context);
    }

    public ComboNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.kk_vr_combo_number_layout, this);
        xText = (StrokeTextView)findViewById(R.id.x);
        numText = (StrokeTextView)findViewById(R.id.num);
        xPerCountText = (TextView)findViewById(R.id.x_per_count);
        setLevel(0);
        setVisibility(View.GONE);
    }
    /**
     * Holds the clamped color index, not the value passed to setLevel; the constructor's
     * setLevel(0) replaces this initial 1 with 0.
     */
    private int level = 1;

    public ComboNumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获取级别
     *
     * @return
     */
    public int getLevel() {
        return level;
    }

    /**
     * 设置数字级别（UI）: 0为最小，数字越大，ui等级越大
     *
     * @param level
     * @return
     */
    public ComboNumberLayout setLevel(int level) {
        DebugLog.debug("hsw", "number color level+" + level);
        // The argument minus one, floored at 0, then capped at the last index: setLevel(1) gives
        // 0, setLevel(2) gives 1, and setLevel(5) gives 4 until the cap, which tests the raw
        // argument, lowers it to 1.
        this.level = level - 1;
        this.level = this.level > 0 ? this.level : 0;
        if (level >= fillColors.length) {
            this.level = fillColors.length - 1;
        }
        xText.setColors(fillColors[this.level], strokeColors[this.level]);
        numText.setColors(fillColors[this.level], strokeColors[this.level]);
        return this;
    }

    public int getNumWidth() {
        return numText.getWidth();
    }

    public int getNumRight() {
        // Width left in this layout beside the number and the "x"; GiftComboLayout adds it into
        // the margin of its number background frames.
        return getWidth() - getNumWidth() - xText.getWidth();
    }

    public ComboNumberLayout setXPerCount(int times) {
        // INVISIBLE keeps the label's space so the row does not shift, and the text below is still
        // updated while hidden.
        if (times <= 1) {
            xPerCountText.setVisibility(INVISIBLE);
        } else {
            xPerCountText.setVisibility(VISIBLE);
        }
        xPerCountText.setText(new StringBuilder().append("x").append(times).append(" ").toString());
        return this;
    }

    public ComboNumberLayout setNumber(int num) {
        DebugLog.debug("hsw", "set number +" + num);
        numText.setText(new StringBuilder().append(num).append(" ").toString());
        return this;
    }

    /**
     * 允许时播放数字动画
     */
    public void playIfAllowed() {
        // canShowAni comes from GiftComboLayout's showAni attribute.
        if (canShowAni) {
            playWithDelay(0);
        }
    }

    /**
     * 获取数字放大动画
     */
    private AnimatorSet animatorSet;
    /**
     * Returns the shared set after setting 300 ms; playWithDelay sets the same set to 200 ms, so
     * whichever caller ran last decides the length of its next run.
     */
    public AnimatorSet getAnimator() {
        initAnimator();
        animatorSet.setDuration(300);
        return animatorSet;
    }

    private void startDelayed(int delay) {
        initAnimator();
        // A call during a running pop is ignored rather than restarting it.
        if (!animatorSet.isRunning()) {
            animatorSet.setStartDelay(delay);
            animatorSet.start();
        }
    }

    private void playWithDelay(int delay) {
        initAnimator();
        animatorSet.setDuration(200);
        startDelayed(delay);
    }

    private void initAnimator() {
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            // numText is scaled from twice its size back to 1 on both axes together.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(numText, "scaleX", 2, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(numText, "scaleY", 2, 1);
            // Only a default: both callers set their own duration before the set starts.
            animatorSet.setDuration(250);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.addListener(new Animator.AnimatorListener() {
                boolean cancelled = false;
                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                    // Makes the whole layout visible when the pop starts, which is how the number
                    // reappears after GiftComboLayout sets it GONE.
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Resets this layout's own scale, not numText's, after a cancelled run.
                    if (cancelled) {    // 恢复原始ui
                        setScaleX(1);
                        setScaleY(1);
                        return;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    public void setCanShowAni(boolean canShowAni) {
        this.canShowAni = canShowAni;
    }
}
