/*
 * Hosts the battle record tab by building a PkRankRecordModel and a PkRankRecordView and wiring
 * them together. Model results are turned into view updates, while the view's refresh, load-more
 * and row taps go back into the model or out to a UserSelectListener. The model and controller
 * fields come from the base class and are cast here, so both must be created through the two
 * factory methods below. onPause runs when the tab is selected: it loads the user's info each time
 * but reloads the list only once, until onEnd unlocks it and resets both paging and the view.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class PkRankRecordPage extends BaseGoldTaskView {
    private UserSelectListener listener;
    /**
     * Set from outside before the tab is shown, and read on every onPause for the user info
     * request.
     */
    private long userId;
    private Context context;

    @Override
    protected GoldTaskViewBase createController(View view) {
        return createRecordController(view);
    }

    @Override
    protected GoldTaskBase createModel() {
        return createRecordModel();
    }

    public PkRankRecordPage(Context ctx) {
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
        DebugLog.verbose("dev", "PKRankRecordPage---onPageSelected");
        // Does nothing until the base class has created the model.
        if (model != null) {
            ((PkRankRecordModel) model).loadUserInfo(userId);
            // locked makes the list load only once per session: later selections of the tab
            // refresh just the header info, and pull-to-refresh reloads through the view listener
            // instead.
            if (!locked) {
                ((PkRankRecordModel) model).reload();
                locked = true;
            }
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}


    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_pk_rank_record_layout, null);
    }

    protected PkRankRecordModel createRecordModel() {
        // Built only once; later calls return the existing model with its listener and paging
        // state intact.
        if (model == null) {
            model = new PkRankRecordModel(context);
            ((PkRankRecordModel) model).setListener(new PkRankRecordModel.RecordListener() {
                @Override
                public void onInfo(UserRankMatchInfo info) {
                    if (controller != null) {
                        ((PkRankRecordView) controller).bindInfo(info);
                    }
                }

                @Override
                public void onEmpty() {
                    if (controller != null) {
                        ((PkRankRecordView) controller).showEmpty();
                    }
                }

                @Override
                public void onHasData() {
                    if (controller != null) {
                        ((PkRankRecordView) controller).showList();
                    }
                }

                @Override
                public void onNoMore() {
                    if (controller != null) {
                        ((PkRankRecordView) controller).disableLoadMore();
                    }
                }

                @Override
                public void onItems(ArrayList<UserRankMatchInfo> items) {
                    if (controller != null) {
                        ((PkRankRecordView) controller).setItems(items);
                    }
                }

                @Override
                public void onMoreItems(ArrayList<UserRankMatchInfo> items) {
                    if (controller != null) {
                        ((PkRankRecordView) controller).addItems(items);
                    }
                }
            });
        }
        return (PkRankRecordModel) model;
    }

    protected PkRankRecordView createRecordController(View view) {
        // Built only once, like the model; the listener sends refresh to reload, which restarts at
        // page 1, and load-more to loadMore, which stops after page 5.
        if (controller == null) {
            controller = new PkRankRecordView(context, view);
            ((PkRankRecordView) controller).setListener(new PkRankRecordView.ViewListener() {
                @Override
                public void onRefresh() {
                    if (model != null) {
                        ((PkRankRecordModel) model).reload();
                    }
                }

                @Override
                public void onLoadMore() {
                    if (model != null) {
                        ((PkRankRecordModel) model).loadMore();
                    }
                }

                @Override
                public void onUserSelected(long userId) {
                    if (listener != null) {
                        listener.onUserSelected(userId);
                    }
                }
            });
        }
        return (PkRankRecordView) controller;
    }

    @Override
    public void onEnd() {
        // Order: super.onEnd runs first, then the lock is cleared so the next selection reloads,
        // paging is reset, and onInit clears the list and the header.
        super.onEnd();
        this.locked = false;
        if (model != null) {
            ((PkRankRecordModel) model).resetPage();
        }
        if (controller != null) {
            ((PkRankRecordView) controller).onInit();
        }
    }

    public interface UserSelectListener {
        void onUserSelected(long userId);
    }
}
