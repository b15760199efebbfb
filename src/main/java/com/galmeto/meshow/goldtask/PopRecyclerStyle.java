/*
 * Pop-style task list adapter. It inflates the pop item and sign-in header layouts, makes the
 * sign-in title, recycler and decoration transparent, and lightens the hint text. It also pairs
 * the sign-in row with PopButtonStyle day buttons.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

public class PopRecyclerStyle extends TaskListAdapter{

        /**
         * Copy of the constructor context, used for colors and the day adapter; layouts inflate
         * through the inherited context.
         */
        private Context context5;
        public PopRecyclerStyle(Context context) {
            super(context);
            this.context5 = context;
        }

        @Override
        protected View createTaskView(ViewGroup parent) {
            // Passing parent with attachToRoot false gives the item its layout params without
            // adding it; the RecyclerView adds it later.
            return LayoutInflater.from(context).inflate(R.layout.kk_task_pop_recycler_item, parent, false);
        }

        @Override
        protected View createSignInHeaderView(ViewGroup parent) {

            return LayoutInflater.from(context).inflate(R.layout.kk_task_pop_sign_in_item, parent, false);
        }

        @Override
        protected void styleSignInTitle(TextView tv) {
            // Each style hook ignores a null view, so a layout that lacks that view is left
            // unstyled.
            if(tv != null){
                tv.setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        protected void styleSignInHint(TextView tv) {
            if(tv != null) {
                tv.setTextColor(ContextCompat.getColor(context5,R.color.kk_f3f5f9));
            }
        }

        @Override
        protected void styleSignInRecycler(RecyclerView rv) {
            if(rv != null) {
                rv.setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        protected int getDecorationColor() {
            return ContextCompat.getColor(context5,R.color.transparent);
        }

        @Override
        protected SignInDayAdapter createSignInAdapter() {
            return new PopButtonStyle(context5);
        }
    }
