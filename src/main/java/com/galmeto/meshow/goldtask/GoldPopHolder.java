/*
 * Pop-style GoldTaskView: lists tasks through a PopRecyclerStyle adapter and clears the main
 * layout's background to transparent.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.meshow.room.R;

public class GoldPopHolder extends GoldTaskView{
        public GoldPopHolder(Context context, View parent) {
            super(context, parent);

        }

        @Override
        protected TaskListAdapter createAdapter() {
            return new PopRecyclerStyle(context);
        }

        @Override
        protected void attachBody(RelativeLayout main) {
            // A null layout is skipped, leaving nothing to style.
            if(main != null)
                main.setBackgroundResource(R.color.transparent);
        }
}
