/*
 * Supplies the activity-style drawables, text color and default icon that SignInDayAdapter asks
 * for when drawing sign-in day buttons; every method returns a fixed resource and keeps no state
 * beyond the context.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.galmeto.meshow.room.R;

/**
 * 活动风格的签到按钮样式
 */
public class ActivityButtonStyle extends SignInDayAdapter {
    public ActivityButtonStyle(Context context) {
        super(context);
    }

    @Override
    protected int getCompletedTextBgRes(boolean isCompleted, boolean isRecent) {
        // Only a completed day that is not recent gets the outlined frame; a completed recent day
        // and an incomplete day both get the solid disabled shape.
        return isCompleted ? (isRecent ? R.drawable.kk_bg_activity_top_half_circle_solid_disable: R.drawable.kk_bg_activity_top_half_circle_frame_nomal) : R.drawable.kk_bg_activity_top_half_circle_solid_disable;
    }

    @Override
    protected int getDayBgRes() {
        return R.drawable.kk_bg_activity_top_half_circle_solid_disable;
    }

    @Override
    protected int getTextColor() {
        return ContextCompat.getColor(context,R.color.kk_333333);
    }

    @Override
    protected int getSpecialBgRes() {
        return R.drawable.kk_button_circle_solid_49_c5c5c5_normal;
    }

    @Override
    protected int getDefaultIconRes() {
        return R.drawable.kk_activity_gold_icon_disable;
    }
}
