/*
 * Shows a combo count as an "x" sign and a number, with an optional multiplier label. A level
 * colours the text, and the number is animated by a bouncing scale-down. Only the two-argument
 * constructor inflates kk_combo_number_layout, finds the three text views, applies level 0 and
 * hides the layout, so the setters need an instance built that way. One AnimatorSet is built
 * lazily and shared: getAnimator sets it to 300 ms and playAnimation to 200 ms, and its start
 * listener makes the layout visible.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.StrokeTextView;
import com.galmeto.meshow.room.R;

public class ComboNumberLayout extends FrameLayout {
    /**
     * textColors and strokeColors are parallel arrays indexed by level, each with six entries, so
     * the valid levels are 0 to 5.
     */
    public static int[] textColors = {Color.parseColor("#ffd200"),Color.parseColor("#3df7c4"), Color.parseColor("#56eff8"),Color.parseColor("#fe8501"), Color.parseColor("#fe1f1b"), Color.parseColor("#ff1b8c")};
    static int[] strokeColors = {Color.parseColor("#564d24"), Color.parseColor("#D7FFF4"), Color.parseColor("#a8fffc"),  Color.parseColor("#FFE49C"),  Color.parseColor("#FFD4BD"),Color.parseColor("#FFEBA7")};
    private int level;
    private StrokeTextView xText;
    private StrokeTextView numText;
    private TextView multiplierText;
    private boolean canShowAni;

    public ComboNumberLayout(Context context) {
        super(context);
    }

    public ComboNumberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.kk_combo_number_layout,this);
        xText = findViewById(R.id.x);
        numText = findViewById(R.id.num);
        multiplierText = findViewById(R.id.x_per_count);
        setLevel(0);
        setVisibility(GONE);
    }

    public ComboNumberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLevel() {
        return level;
    }

    public ComboNumberLayout setLevel(int level) {
        DebugLog.debug("hsw","number color level+"+level);
        this.level = level;
        // Levels above the table are clamped; for example, setLevel(9) stores and uses 5. A
        // negative level is not clamped and must not be passed.
        if(level >= textColors.length){
            this.level = textColors.length-1;
        }
        xText.setColors(textColors[this.level],strokeColors[this.level]);
        numText.setColors(textColors[this.level],strokeColors[this.level]);
        return this;
    }

    public int getNumWidth() {
        return numText.getWidth();
    }
    public int getNumRight() {
        // Uses measured widths, so it returns meaningful values only after layout. For example, a
        // width of 300 with a number width of 120 and an x width of 40 gives 140.
        return getWidth() - getNumWidth() - xText.getWidth();
    }

    /**
     * INVISIBLE keeps the label's space so the number does not shift. The text is updated even
     * while the label is hidden.
     */
    public ComboNumberLayout setMultiplier(int multiplier) {
        if(multiplier <= 1){
            multiplierText.setVisibility(INVISIBLE);  // 倍数不大于1时隐藏
        }else {
            multiplierText.setVisibility(VISIBLE);
        }
        multiplierText.setText("x"+multiplier+" ");
        return this;
    }

    public ComboNumberLayout setNumber(int number) {
        DebugLog.debug("hsw", "set number +"+number);
        numText.setText(number+" ");
        return this;
    }

    public void playAnimation() {
        // Does nothing until setCanShowAni(true) has been called.
        if(canShowAni) {
            playShortAnimation(0);
        }
    }
    private AnimatorSet animatorSet;
    /**
     * Returns the same set that playAnimation starts, so the 300 ms set here and the 200 ms set
     * there overwrite each other.
     */
    public AnimatorSet getAnimator() {
        initAnimator();
        animatorSet.setDuration(300);
        return animatorSet;
    }

    private void startAnimation(int startDelay) {
        initAnimator();
        // A call while the set is running is ignored rather than restarting the animation.
        if(!animatorSet.isRunning()) {
            animatorSet.setStartDelay(startDelay);
            animatorSet.start();
        }
    }
    private void playShortAnimation(int delay) {
        initAnimator();
        animatorSet.setDuration(200);
        startAnimation(delay);
    }
    private void initAnimator() {
        if(animatorSet == null) {
            animatorSet = new AnimatorSet();
            // Only numText is scaled, from twice its size down to normal.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(numText, "scaleX", 2.0f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(numText, "scaleY", 2.0f, 1f);
            // 250 ms stays in effect only until getAnimator or playShortAnimation overwrites it.
            animatorSet.setDuration(250);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.playTogether(scaleX, scaleY);
            animatorSet.addListener(new Animator.AnimatorListener() {
                boolean cancelled = false;
                @Override
                public void onAnimationStart(Animator animation) {
                    // The flag is reset on each start so that an earlier cancel does not affect a
                    // later normal end.
                    cancelled = false;
                    // The constructor hides the layout, so each animation start is what shows it.
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (cancelled) {
                        // These calls reset the scale of the layout itself, not of numText, which
                        // is the view the animators change.
                        setScaleX(1.0f);
                        setScaleY(1.0f);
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

    /**
     * Guards playAnimation only; getAnimator still returns a usable set when this is false.
     */
    public void setCanShowAni(boolean canShowAni) {
        this.canShowAni = canShowAni;
    }
}
