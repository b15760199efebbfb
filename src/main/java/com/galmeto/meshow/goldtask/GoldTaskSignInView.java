/*
 * Sign-in flavour of the gold task panel. It gives GoldTaskPanel the sign-in tab factory and the
 * dark sign-in page factory, and it styles the page indicator. It also plays a short guide
 * animation: a gold icon shrinks and slides from the centre of a stage toward a start view, then
 * is removed.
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

public class GoldTaskSignInView extends GoldTaskPanel {

    public GoldTaskSignInView(final Context context, View parent, boolean landscape) {
        super(context, parent, landscape);

    }

    @Override
    public GoldTabBase createTabBase() {
        return new GoldTaskSignInFactory(context);
    }

    @Override
    public GoldSignInPage createSignInPage() {
        return new GoldTaskDarkPageFactory(context);
    }

    @Override
    public void initPageTabs() {

        indicator.setColors(ContextCompat.getColor(context, R.color.kk_style_color),
                ContextCompat.getColor(context, R.color.kk_333333));
        indicator.setIndicatorWidth(CommonUtil.dpToPx(14.0F));
        indicator.setIndicatorBg(R.drawable.kk_dynamic_indicator);


    }

    @Override
    protected void showGuideBubble(ViewGroup stage, ImageView start) {

        // Both views are needed, because stage hosts the temporary icon and start supplies the
        // target screen position.
        if (stage == null || start == null) return;
        final ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.kk_task_gold_icon);
        // The icon is 38dp square, so the 19dp used below is half its size. These centring rules
        // only take effect when stage is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CommonUtil.dpToPx(38.0F), CommonUtil.dpToPx(38.0F));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        icon.setLayoutParams(params);
        stage.addView(icon);

        final int[] startPos = new int[]{0, 0};
        start.getLocationOnScreen(startPos);
        // Drives a progress value from 0 to 1 over 800ms, and each frame maps it to scale and
        // translation. Scale goes from 1 down to 0.6, so at progress 0.5 it is 0.8.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                if (icon != null) {
                    icon.setScaleX(1 - percent * 0.4f);
                    icon.setScaleY(1 - percent * 0.4f);
                    // At full progress the horizontal shift equals the gap between the centred
                    // icon's left edge (half screen width minus 19dp) and start's x minus 7dp,
                    // applied leftward. The vertical shift below scales the same way, using
                    // start's y less 16dp measured from half of AppConfig.fallbackWidth minus
                    // 19dp.
                    icon.setTranslationX(-percent * ((AppConfig.screenWidth / 2 - CommonUtil.dpToPx(19.0F))
                            - (startPos[0] - CommonUtil.dpToPx(7.0F))));

                    icon.setTranslationY(percent * ((startPos[1] -
                            (AppConfig.fallbackWidth / 2 - CommonUtil.dpToPx(19.0F))) - CommonUtil.dpToPx(16.0F)));
                }
            }
        });
        animator.setDuration(800l);
        animator.start();
        // When the 800ms run ends, the icon is taken back out of stage, so a call leaves no extra
        // view behind.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stage.removeView(icon);
            }
        });
    }
}
