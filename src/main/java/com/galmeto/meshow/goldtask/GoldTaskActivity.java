/*
 * Screen that hosts a GoldTaskSignInView body and a GoldTaskDataManager, and wires them together
 * in onCreate. Loaded task lists, room-task rewards and the gold balance flow from the manager's
 * callback into the body. Gold taps flow back as loadRoomTasks calls. A string map fetched from
 * the data service decides whether the play-game entry is shown, and the map is saved when that
 * entry is tapped. Lifecycle callbacks are forwarded to both the body and the manager.
 */
package com.galmeto.meshow.goldtask;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.ResultCallback;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.meshow.room.R;

import java.util.HashMap;
import java.util.List;

/**
 * 金币任务兼签到Activity
 */
public class GoldTaskActivity extends BaseActivity {

    private GoldTaskSignInView bodyPresenter;
    private GoldTaskDataManager taskLoader;
    private View toPlayGameView;
    /**
     * Set from the data service callback; while it is null the play-game entry stays hidden and
     * its click does nothing.
     */
    HashMap<String,String> jumpParams;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_gold_task_activity);
        ImageView backView = (ImageView) findViewById(R.id.left_bt);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bodyPresenter = new GoldTaskSignInView(this, findViewById(R.id.body), false);
        bodyPresenter.setGoldClickListener(new GoldTaskPanel.GoldClickListener() {
            @Override
            public void onGoldClick(long taskId) {
                // taskLoader is created after this listener is set, so a tap that comes before
                // then is ignored.
                if (taskLoader != null) {
                    taskLoader.loadRoomTasks(taskId);
                }
            }
        });
        taskLoader = new GoldTaskDataManager(this);
        taskLoader.setListener(new GoldTaskDataManager.GoldTaskDataCallback() {

            @Override
            public void onTasksLoaded(List<RankedItem> taskItems, LiveStats finalBox, LiveStats signBox) {
                if (bodyPresenter != null) {
                    bodyPresenter.updateTasks(taskItems, finalBox, signBox);
                }
            }

            @Override
            public void onRoomTasksLoaded(long taskId, List<RankedItem> taskItems, LiveStats finalBox, LiveStats signBox, long goldNum) {
                if (bodyPresenter != null) {
                    bodyPresenter.showTaskReward(taskId, taskItems, finalBox, signBox, goldNum);
                }
            }

            @Override
            public void onGoldBalanceLoaded(long gold) {
                if (bodyPresenter != null) {
                    bodyPresenter.updateGoldNum(gold);
                }
            }
        });
        // Both requests start only after the callback is attached, so their results reach the
        // body.
        taskLoader.loadTaskList();
        taskLoader.loadGoldBalance();
        // Looked up before loadStrings starts, so the callback's runnable never finds it unset,
        // even if the result comes back at once.
        toPlayGameView = findViewById(R.id.to_play_game);
        ServiceRegistry.getInstance().getDataService().loadStrings(new ResultCallback<HashMap<String, String>>() {


            @Override
            public void onResult(HashMap<String, String> jumpParams) {
                GoldTaskActivity.this.jumpParams = jumpParams;
                // Visibility is changed on the UI thread because the callback is not relied on to
                // run on the main thread.
                GoldTaskActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        toPlayGameView.setVisibility(GoldTaskActivity.this.jumpParams==null? View.GONE: View.VISIBLE);
                    }
                });
            }
        });
        toPlayGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the map arrives, a tap does nothing.
                if(jumpParams != null){
                    ServiceRegistry.getInstance().getDataService().saveValues(GoldTaskActivity.this,jumpParams);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bodyPresenter != null) {
            bodyPresenter.onCancel();
        }
        if (taskLoader != null) {
            taskLoader.onCancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bodyPresenter != null) {
            bodyPresenter.onBegin();
        }
        if (taskLoader != null) {
            taskLoader.onBegin();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bodyPresenter != null) {
            bodyPresenter.onEnd();
        }
        if (taskLoader != null) {
            taskLoader.onEnd();
        }
    }
}
