/*
 * Pop-style counterpart of the sign-in day button resources: a lighter text color and pop
 * drawables, each a fixed resource handed to SignInDayAdapter.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.galmeto.meshow.room.R;

public class PopButtonStyle extends SignInDayAdapter {


    public PopButtonStyle(Context context) {
        super(context);
    }

    @Override
    protected int getCompletedTextBgRes(boolean isCompleted, boolean isRecent) {
        // A completed day that is not recent gets the frame drawable; completed recent days and
        // incomplete days share the solid disabled one.
        return isCompleted ? (isRecent ? R.drawable.kk_bg_pop_top_half_circle_solid_disable : R.drawable.kk_bg_pop_top_half_circle_frame_nomal) : R.drawable.kk_bg_pop_top_half_circle_solid_disable;
    }
    @Override
    protected int getDayBgRes() {
        return R.drawable.kk_bg_pop_top_half_circle_solid_disable;
    }

    @Override
    protected int getTextColor() {
        return ContextCompat.getColor(context,R.color.kk_f3f5f9);
    }

    @Override
    protected int getSpecialBgRes() {
        return R.drawable.kk_button_circle_solid_49_bcc0ca_normal;
    }

    @Override
    protected int getDefaultIconRes() {
        return R.drawable.kk_pop_gold_icon_disable;
    }
}
