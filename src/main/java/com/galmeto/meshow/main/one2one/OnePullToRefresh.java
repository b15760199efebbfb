/*
 * Pull-to-refresh container that can give its header, child 0, and the inherited contentFrame the
 * same background.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.meshow.main.liveroom.PullToRefresh;

public class OnePullToRefresh extends PullToRefresh {

    public OnePullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The argument is a resource id passed to setBackgroundResource, not a colour value. Either
     * view is skipped when it is null.
     */
    public void setTopBackgroundColor(int bgResId) {
        View headerView = getChildAt(0);
        if (headerView != null)
            headerView.setBackgroundResource(bgResId);
        if (contentFrame != null)
            contentFrame.setBackgroundResource(bgResId);
    }

}
