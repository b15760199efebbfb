/*
 * Hosts the season reward tab, pairing a PkRankSeasonModel with a PkRankRewardPage controller.
 * Season info and strongest-king lists go from the model to the view, and user taps go out to a
 * UserSelectListener. onPause runs when the tab is selected: it requests the current season every
 * time, but asks for the strongest-king list only once until onEnd clears the lock.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.SeasonStrongestKingInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class PkRankRewardTab extends BaseGoldTaskView {
    private UserSelectListener listener;
    private long userId;
    private Context context;

    @Override
    protected GoldTaskViewBase createController(View view) {
        return createRewardController(view);
    }

    @Override
    protected GoldTaskBase createModel() {
        return createRewardModel();
    }

    public PkRankRewardTab(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    public void setUserSelectListener(UserSelectListener listener) {
        this.listener = listener;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void onPause() {
        DebugLog.verbose("dev", "PKRankRewardPage---onPageSelected");
        // Skipped until the base class has created the model; the season request repeats on every
        // selection.
        if (model != null) {
            ((PkRankSeasonModel) model).loadCurrentSeason(context);
            // locked keeps the strongest-king list from being requested again on later selections.
            if (!locked) {
                ((PkRankSeasonModel) model).loadStrongestKings(context);
                locked = true;
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_pk_rank_reward_layout, null);
    }

    protected PkRankSeasonModel createRewardModel() {
        // Built only once. The listener drops results that arrive before the controller exists,
        // and its casts rely on createRewardController having built a PkRankRewardPage.
        if (model == null) {
            model = new PkRankSeasonModel();
            ((PkRankSeasonModel) model).setListener(new PkRankSeasonModel.SeasonListener() {
                @Override
                public void onCurrentSeason(CurrentSeasonInfo info) {
                    if (controller != null) {
                        ((PkRankRewardPage) controller).showSeasonInfo(info);
                    }
                }

                @Override
                public void onStrongestKings(ArrayList<SeasonStrongestKingInfo> infoArrayList) {
                    if (controller != null) {
                        ((PkRankRewardPage) controller).showRewards(infoArrayList);
                    }
                }
            });
        }
        return (PkRankSeasonModel) model;
    }

    protected PkRankRewardPage createRewardController(View view) {
        if (controller == null) {
            controller = new PkRankRewardPage(context, view);
            ((PkRankRewardPage) controller).setOnUserClickListener(new PkRankRewardPage.OnUserClickListener() {
                @Override
                public void onUserClick(long userId) {
                    if (listener != null) {
                        listener.onUserSelected(userId);
                    }
                }
            });
        }
        return (PkRankRewardPage) controller;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Only the lock is cleared here, so the next selection requests the strongest-king list
        // again.
        this.locked = false;
    }

    public interface UserSelectListener {
        void onUserSelected(long userId);
    }
}
