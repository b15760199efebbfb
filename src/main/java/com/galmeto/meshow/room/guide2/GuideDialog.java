/*
 * Base for guide dialogs shown over the room. The constructor keeps the container, looks up the
 * game layout and clear area, and inflates the subclass's dialog layout. It may also inflate a
 * guide layout into the room: into the clear area when there is no game layout, otherwise into the
 * container. It then calls initViews. All of this runs before the subclass constructor body, so
 * subclass fields set in those constructors are unset during initViews. dismiss runs subclass
 * cleanup, notifies the listener and removes the in-room guide. The window is transparent, cannot
 * be closed by the back key or outside taps, and is shown full width.
 */
package com.galmeto.meshow.room.guide2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.meshow.room.R;

public abstract class GuideDialog extends Dialog {

    protected View rootView;
    protected View guideView;
    protected Context context;
    protected ViewGroup container;
    protected View gameLayout;
    protected RelativeLayout clearArea;
    /**
     * True while a guide view sits inside the room; isShowing reports true then even if the dialog
     * window is not up.
     */
    protected boolean guideAdded;

    public GuideDialog(@NonNull Context context, ViewGroup container) {
        super(context, R.style.GiftDialogGuide);
        this.context = context;
        this.container = container;
        if (this.container != null) {
            gameLayout = this.container.findViewById(R.id.room_h5_game_layout);
            clearArea = (RelativeLayout) this.container.findViewById(R.id.can_clear);
        }
        initView();
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With these set, a guide ends only when code calls cancel or dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        setContentView(rootView);
        addGuideView();
        initViews();
    }

    private void addGuideView() {
        if (container != null && getGuideLayoutId() > 0) {
            if (hasNoGameLayout()) {
                guideView = LayoutInflater.from(context).inflate(getGuideLayoutId(), clearArea, false);
                // Inserted two positions before the end so the clear area's last two children stay
                // drawn above the guide, for example index 3 when there are 5 children.
                int index = clearArea.getChildCount() - 2;
                clearArea.addView(guideView, index);
            } else {
                guideView = LayoutInflater.from(context).inflate(getGuideLayoutId(), container, false);
                container.addView(guideView);
            }
            guideAdded = true;
        }
    }

    protected boolean hasNoGameLayout() {
        return gameLayout == null;
    }

    /**
     * Removes the view from both possible parents, since it may have been added to either; this
     * requires clearArea even when the guide went into the container.
     */
    protected void removeGuideView() {
        if (guideView != null && clearArea != null && container != null) {
            clearArea.removeView(guideView);
            container.removeView(guideView);
        }
    }


    protected abstract int getLayoutId();

    protected abstract int getGuideLayoutId();

    protected abstract void onDismissed(DialogInterface dialog);

    protected abstract void initViews();


    /**
     * X runs from fromScale to 1 and Y from toScale to 1, both reversing forever, so the set never
     * ends on its own and must be cancelled.
     */
    protected AnimatorSet createPulseAnimator(View view, int durationMills, float fromScale, float toScale) {
        ObjectAnimator pulseAnimator1 = AnimationHelper.scaleX(view, durationMills, fromScale, 1.0f);
        pulseAnimator1.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator1.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator pulseAnimator2 = AnimationHelper.scaleY(view, durationMills, toScale, 1.0f);
        pulseAnimator2.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator2.setRepeatMode(ObjectAnimator.REVERSE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(pulseAnimator1).with(pulseAnimator2);

        return animatorSet;
    }

    /**
     * With left false the positions are negated to mirror the slide. The slide repeats forever,
     * while the fade runs once over the duration plus 200 ms, for example 600 ms for 400.
     */
    protected AnimatorSet createSlideAnimator(boolean left, View view, int durationMills, float posFrom, float posTo) {
        ObjectAnimator slideAnimator = null;
        if (left) {
            slideAnimator = AnimationHelper.translateX(view, durationMills, posFrom, posTo);
        } else {
            slideAnimator = AnimationHelper.translateX(view, durationMills, -posFrom, -posTo);
        }
        slideAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        slideAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator fadeAnimator = AnimationHelper.createAlpha(view, durationMills + 200, 0f, 1f);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slideAnimator).with(fadeAnimator);

        return animatorSet;
    }

    @Override
    public boolean isShowing() {
        if (guideAdded) {
            return true;
        }
        return super.isShowing();
    }

    /**
     * The window closes first, then subclass cleanup runs, then the listener is notified. The
     * in-room guide is removed last, and guideAdded is cleared so isShowing falls back to the
     * window state.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        onDismissed(this);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        removeGuideView();
        guideAdded = false;
    }

    /**
     * The width is forced to match parent after the window is shown.
     */
    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    private DialogInterface.OnDismissListener dismissListener;
}
