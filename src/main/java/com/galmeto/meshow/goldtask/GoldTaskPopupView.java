/*
 * GoldTaskPanel for the popup that supplies a GoldTabPage as the task tab, a
 * GoldTaskLightPageFactory for the sign-in page and the indicator colours and 72dp width, and
 * animates a coin icon from the top of the panel towards the position of the given gold icon.
 */
package com.galmeto.meshow.goldtask;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class GoldTaskPopupView extends GoldTaskPanel {

    public GoldTaskPopupView(Context context, View body, boolean expandable) {
        super(context, body, expandable);
    }

    /**
     * 创建任务列表页面
     */
    @Override
    public GoldTabBase createTabBase() {
        return new GoldTabPage(context);
    }

    @Override
    public GoldSignInPage createSignInPage() {
        return new GoldTaskLightPageFactory(context);
    }

    /**
     * 根据任务列表页面类型对指示器做样式化
     */
    @Override
    public void initPageTabs() {
        indicator.setColors(ContextCompat.getColor(context, R.color.kk_style_color),
                ContextCompat.getColor(context, R.color.kk_c5c5c5));
        indicator.setIndicatorWidth(CommonUtil.dpToPx(72f));
        indicator.setIndicatorBg(R.color.kk_style_color);
    }

    @Override
    protected void showGuideBubble(final ViewGroup parent, final ImageView goldIcon) {
        // Nothing happens when either view is null; the bubble is a 38dp icon pinned at the top
        // centre of parent.
        if (parent != null && goldIcon != null) {
            final ImageView bubbleIcon = new ImageView(context);
            bubbleIcon.setImageResource(R.drawable.kk_task_gold_icon);
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(38f), CommonUtil.dpToPx(38f));
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bubbleIcon.setLayoutParams(lp);
            parent.addView(bubbleIcon);
            final int[] location = new int[]{0, 0};
            // The target is read once before the animation, so moving goldIcon during the 800 ms
            // run is not followed.
            goldIcon.getLocationOnScreen(location);
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    if (bubbleIcon != null) {
                        // Scale falls linearly from 1 to 0.6 as value goes from 0 to 1.
                        bubbleIcon.setScaleX(1 - 0.4f * value);
                        bubbleIcon.setScaleY(1 - 0.4f * value);
                        // X offset at value 1 is minus (half screen width - 19dp - icon x + 6dp);
                        // e.g. screen 1080 px, icon x 900 px, 3 px per dp: 540 - 57 - 900 + 18 =
                        // -399, so the bubble ends 399 px to the right.
                        bubbleIcon.setTranslationX(-value * (AppConfig.screenWidth / 2 - CommonUtil.dpToPx(38f / 2) - location[0] + CommonUtil.dpToPx(12f / 2)));
                        // Y offset combines parent's measured height, the gold icon's screen y and
                        // AppConfig.fallbackWidth, less 11dp; an unmeasured parent reports height
                        // 0.
                        bubbleIcon.setTranslationY(value * (parent.getMeasuredHeight() - AppConfig.fallbackWidth + location[1] - CommonUtil.dpToPx(22f / 2)));
                    }
                }
            });
            anim.setDuration((long) (1600 * 0.5f));
            anim.start();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The bubble is removed from parent when the animation ends, so each call adds
                    // and removes its own view.
                    parent.removeView(bubbleIcon);
                }
            });
        }
    }
}
