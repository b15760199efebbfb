/*
 * Supplies the drawables, text colours and today icon that GoldTaskStyleBase asks for, drawn from
 * the kk_bg_pop_ and kk_pop_ resources.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.galmeto.meshow.room.R;

public class GoldTaskLightStyle extends GoldTaskStyleBase {
    public GoldTaskLightStyle(Context context) {
        super(context);
    }

    @Override
    protected int getFootBg(boolean checked, boolean itemEnable) {
        // Only a checked and enabled item gets the frame drawable; every other combination,
        // checked but disabled included, gets the solid disable drawable.
        return checked ? itemEnable ? R.drawable.kk_bg_pop_top_half_circle_frame_nomal
                    : R.drawable.kk_bg_pop_top_half_circle_solid_disable
                : R.drawable.kk_bg_pop_top_half_circle_solid_disable;
    }

    @Override
    protected int getHeadBg() {
        return R.drawable.kk_bg_pop_top_half_circle_solid_disable;
    }

    @Override
    protected int getTextColor(boolean enable) {
        return enable ? ContextCompat.getColor(context, R.color.kk_999999) : ContextCompat.getColor(context, R.color.kk_f3f5f9);
    }

    @Override
    protected int getTodayIcon() {
        return R.drawable.kk_pop_gold_icon_disable;
    }
}
