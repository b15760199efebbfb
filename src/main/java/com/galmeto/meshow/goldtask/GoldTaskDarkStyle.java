/*
 * Supplies the drawables, text colours and today icon that GoldTaskStyleBase asks for, drawn from
 * the kk_bg_activity_ and kk_activity_ resources.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.galmeto.meshow.room.R;

public class GoldTaskDarkStyle extends GoldTaskStyleBase{
    public GoldTaskDarkStyle(Context context) {
        super(context);
    }

    @Override
    protected int getFootBg(boolean checked, boolean itemEnable) {
        // Only a checked and enabled item gets the frame drawable; every other combination,
        // checked but disabled included, gets the solid disable drawable.
        return checked ? itemEnable ? R.drawable.kk_bg_activity_top_half_circle_frame_nomal
                : R.drawable.kk_bg_activity_top_half_circle_solid_disable
                : R.drawable.kk_bg_activity_top_half_circle_solid_disable;
    }

    @Override
    protected int getHeadBg() {
        return R.drawable.kk_bg_activity_top_half_circle_solid_disable;
    }

    @Override
    protected int getTextColor(boolean enable) {
        return enable ? ContextCompat.getColor(context, R.color.kk_bcc0ca) : ContextCompat.getColor(context, R.color.kk_333333);
    }

    @Override
    protected int getTodayIcon() {
        return R.drawable.kk_activity_gold_icon_disable;
    }
}
