/*
 * Popup content that hosts the gold-task panel and its data. createView inflates the layout once,
 * wraps its body in a non-expandable GoldTaskPopupView, connects that view and a
 * GoldTaskDataManager in both directions, and starts the task-list and balance loads. onResume
 * forwards onCancel to both so they can refresh on return, and release3 ends both and clears the
 * cached view so the next createView builds everything anew; release itself does nothing.
 */
package com.galmeto.meshow.goldtask;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import java.util.List;

public class GoldTaskPopup implements PopupContent {
    private GoldTaskDataManager taskModel;
    private GoldTaskPopupView popup;
    private View rootView;
    private Context context;
    private int offsetWidth;

    public GoldTaskPopup(Context context) {
        this.context = context;
        // Casts the context to Activity, so the popup must be built from one; the status bar
        // height is scaled by AppConfig.density and reused in getHeight.
        offsetWidth = (int) (CommonUtil.getStatusBarHeight((Activity) this.context) * AppConfig.density);
    }
    public void onResume(){
        if (popup!=null){
            popup.onCancel();
        }
        if (taskModel!=null){
            taskModel.onCancel();
        }
    }

    @Override
    public View createView() {
        // Later calls return the cached view without reloading data.
        if (rootView != null) {
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_gold_task_pop, null);
        popup = new GoldTaskPopupView(context, rootView.findViewById(R.id.body), false);
        // Tapping a gold item asks the data manager for that room's tasks; the reply comes back
        // through onRoomTasksLoaded below.
        popup.setGoldClickListener(new GoldTaskPanel.GoldClickListener() {
            @Override
            public void onGoldClick(long roomId) {
                if (taskModel != null) {
                    taskModel.loadRoomTasks(roomId);
                }
            }
        });
        taskModel = new GoldTaskDataManager(context);
        taskModel.setListener(new GoldTaskDataManager.GoldTaskDataCallback() {
            @Override
            public void onTasksLoaded(List<RankedItem> tasks, LiveStats firstStats, LiveStats secondStats) {
                if (popup != null) {
                    popup.updateTasks(tasks, firstStats, secondStats);
                }
            }

            @Override
            public void onRoomTasksLoaded(long roomId, List<RankedItem> roomTasks, LiveStats checkIn, LiveStats invite, long goldCoin) {
                if (popup != null) {
                    popup.showTaskReward(roomId, roomTasks, checkIn, invite, goldCoin);
                }
            }

            @Override
            public void onGoldBalanceLoaded(long goldBalance) {
                if (popup != null) {
                    popup.updateGoldNum(goldBalance);
                }
            }
        });
        if (taskModel != null) {
            taskModel.loadTaskList();
            taskModel.loadGoldBalance();
        }
        return rootView;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        int offsetHeight = 0;
        if (CommonUtil.hasSmartBar()) {
            offsetHeight = offsetWidth;
        }
        // Height left over: fallbackWidth minus the 392dp default height, minus the status-bar
        // offset on devices with a smart bar; e.g. fallbackWidth 2000 px and 392dp at 1176 px give
        // 824 px without a smart bar.
        return AppConfig.fallbackWidth - CommonUtil.dpToPx(392f) - offsetHeight;
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return CommonUtil.dpToPx(392f);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public void release() {
    }

    public void release3() {
        if (popup != null) {
            popup.onEnd();
            popup = null;
        }
        // Ending the data manager unregisters it and cancels its pending retry; nulling the fields
        // makes onResume do nothing until createView runs again.
        if (taskModel != null) {
            taskModel.onEnd();
            taskModel = null;
        }
        rootView = null;
    }
}
