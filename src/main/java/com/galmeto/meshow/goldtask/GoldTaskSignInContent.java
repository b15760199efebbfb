/*
 * TaskListAdapter that supplies the row and sign-in header layouts, styles the sign-in title, hint
 * and day recycler with fixed colour resources, and uses ActivityButtonStyle as the adapter for
 * sign-in days.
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

public class GoldTaskSignInContent extends TaskListAdapter {

    /**
     * Kept apart from the superclass for inflating layouts and resolving colours.
     */
    private Context context;

    public GoldTaskSignInContent(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createTaskView(ViewGroup parent) {
        // Inflated with attachToRoot false so the RecyclerView attaches the row itself, while
        // parent still supplies the layout params.
        return LayoutInflater.from(context).inflate(R.layout.kk_task_activity_recycler_item, parent, false);
    }

    @Override
    protected View createSignInHeaderView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.kk_task_activity_sign_in_item, parent, false);
    }

    @Override
    protected void styleSignInTitle(TextView tvSignInTitle) {
        // Each style hook ignores a null view.
        if (tvSignInTitle != null) {
            tvSignInTitle.setBackgroundResource(R.color.kk_ffffff);
        }
    }

    @Override
    protected void styleSignInHint(TextView tvSignInHint) {
        if (tvSignInHint != null) {
            tvSignInHint.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
        }
    }

    @Override
    protected void styleSignInRecycler(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setBackgroundResource(R.color.kk_ffffff);
        }
    }

    @Override
    protected int getDecorationColor() {
        // Returns a resolved colour int, not a resource id.
        return ContextCompat.getColor(context, R.color.kk_ffffff);
    }

    @Override
    protected SignInDayAdapter createSignInAdapter() {
        return new ActivityButtonStyle(context);
    }
}
