/*
 * GoldTaskPageBase variant that takes the hint group, recycler and page colour all from
 * R.color.transparent and uses GoldTaskLightStyle to style items.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.galmeto.meshow.room.R;

/**
 * 透明背景的页面
 */
public class GoldTaskLightPage extends GoldTaskPageBase {
    public GoldTaskLightPage(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void initBody(LinearLayout llHintGroup) {
        // A null view is skipped without error.
        if (llHintGroup != null) {
            llHintGroup.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    protected void initRecycler(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    protected int getBgColor() {
        // ContextCompat resolves the colour resource to an ARGB int, which getBgColor returns
        // instead of a resource id.
        return ContextCompat.getColor(context, R.color.transparent);
    }

    @Override
    protected GoldTaskStyleBase createAdapter() {
        return new GoldTaskLightStyle(context);
    }
}
