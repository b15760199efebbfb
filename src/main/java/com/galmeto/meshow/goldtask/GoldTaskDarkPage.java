/*
 * GoldTaskPageBase variant that sets the hint group, the recycler and the page background from
 * colour resources and plugs in GoldTaskDarkStyle to style the items.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.galmeto.meshow.room.R;

public class GoldTaskDarkPage extends GoldTaskPageBase {
    public GoldTaskDarkPage(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected void initBody(LinearLayout llHintGroup) {
        // Both init hooks skip a null view, so a layout without that child is left unstyled
        // instead of failing.
        if (llHintGroup != null) {
            llHintGroup.setBackgroundResource(R.color.kk_f7f7f7);
        }
    }

    @Override
    protected void initRecycler(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setBackgroundResource(R.color.kk_ffffff);
        }
    }

    @Override
    protected int getBgColor() {
        return ContextCompat.getColor(context, R.color.kk_ffffff);
    }

    @Override
    protected GoldTaskStyleBase createAdapter() {
        return new GoldTaskDarkStyle(context);
    }
}
