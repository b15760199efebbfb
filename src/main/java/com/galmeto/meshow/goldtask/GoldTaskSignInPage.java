/*
 * GoldTaskView that lists tasks through GoldTaskSignInContent and gives the body a kk_f7f7f7
 * background.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.meshow.room.R;

/**
 * 带签到的任务列表页面
 */
public class GoldTaskSignInPage extends GoldTaskView {
    public GoldTaskSignInPage(Context context, View rootView) {
        super(context, rootView);
    }

    @Override
    protected TaskListAdapter createAdapter() {
        return new GoldTaskSignInContent(context);
    }

    @Override
    protected void attachBody(RelativeLayout body) {
        // A null body is skipped.
        if (body != null) {
            body.setBackgroundResource(R.color.kk_f7f7f7);
        }
    }
}
