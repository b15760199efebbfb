/*
 * Fetches the gold-task list, the gold balance and per-room task results and hands them to one
 * GoldTaskDataCallback. The constructor registers the instance with TaskManager; onResult handles
 * TaskListParser2 replies and a retry status, while loadTaskList and loadGoldBalance pass their
 * own one-off callbacks. Successful coin replies are kept in lastBalance and CommonSettings, which
 * onCancel checks together with two application attributes to decide what to refetch. onEnd
 * unregisters the instance and drops any pending delayed retry.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.OnlineRequest;
import com.galmeto.kkcommon.net.manager.callback.SettingRequest;
import com.galmeto.kkcommon.net.manager.callback.UserNameRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.CheckInParser;
import com.galmeto.kkcommon.parser.GoldCoinParser;
import com.galmeto.kkcommon.parser.TaskListParser2;
import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class GoldTaskDataManager implements StateListener, ResultCallback<BaseParser> {
    private GoldTaskDataCallback listener;
    private Context context;
    /**
     * Room id of the latest loadRoomTasks call; onResult reports it with the room tasks and then
     * resets it to 0, so a second call before the reply overwrites the first.
     */
    private long roomId = 0;
    private String registrationKey;
    private long lastBalance;
    private Handler handler;

    public interface GoldTaskDataCallback {

        void onTasksLoaded(List<RankedItem> tasks, LiveStats firstStats, LiveStats secondStats);

        void onRoomTasksLoaded(long roomId, List<RankedItem> roomTasks, LiveStats checkIn, LiveStats invite, long goldCoin);

        void onGoldBalanceLoaded(long goldBalance);
    }

    public GoldTaskDataManager(Context context) {
        this.context = context;
        if (this.registrationKey == null) {
            // registrationKey is always null at this point, so every instance registers; the key
            // is kept to unregister in onEnd.
            this.registrationKey = TaskManager.getInstance().register(this);
        }
    }

    public void setListener(GoldTaskDataCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        // Refetches the balance whenever lastBalance differs from the value CommonSettings returns
        // from getProfileExpireTime.
        if (lastBalance != CommonSettings.getInstance().getProfileExpireTime()) {
            loadGoldBalance();
        }
        Object tag = KKCommonApplication.getInstance().getAttribute("key_from_recharge_page");
        if (tag != null) {
            // removeAttribute consumes the flag, so the task list is reloaded once per return from
            // the recharge page; the bind-phone flag is looked at only when no recharge flag is
            // present.
            Boolean fromRecharge = (Boolean) KKCommonApplication.getInstance().removeAttribute("key_from_recharge_page");
            if (fromRecharge) {
                loadTaskList();
            }
        }else {
            Object bindTag = KKCommonApplication.getInstance().getAttribute("key_from_bind_phone");
            if (bindTag != null){
                Boolean fromBind = (Boolean) KKCommonApplication.getInstance().removeAttribute("key_from_bind_phone");
                if (fromBind){
                    loadTaskList();
                }
            }
        }
	}

    @Override
    public void onBegin() {

    }

    @Override
    public void onEnd() {
        if (registrationKey != null) {
            TaskManager.getInstance().unregister(registrationKey);
        }
        if (handler != null) {
            // Clears the delayed retry posted by onResult so loadTaskList does not run after
            // teardown.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResult(BaseParser result) throws Exception {
        // Handles only a TaskListParser2 carrying status 51010303; any other parser with that
        // status is ignored.
        if (result.getStatus() == 51010303 && result instanceof TaskListParser2) {
            if (result.isSuccess()) {
                if (listener != null) {
                    if (((TaskListParser2) result).tasks != null && ((TaskListParser2) result).tasks.size() > 0) {
                        for (RankedItem task : ((TaskListParser2) result).tasks) {
                            if (task != null) {
                                // firstStats and secondStats are matched to tasks by comparing
                                // their timestamp field with the task id and take that task's rank
                                // as score; e.g. secondStats.timestamp 42 and a task with id 42
                                // and rank 3 set secondStats.score to 3.
                                if (((TaskListParser2) result).firstStats != null && ((TaskListParser2) result).firstStats.timestamp == task.id) {
                                    ((TaskListParser2) result).firstStats.score = task.rank;
                                }
                                if (((TaskListParser2) result).secondStats != null && ((TaskListParser2) result).secondStats.timestamp == task.id) {
                                    ((TaskListParser2) result).secondStats.score = task.rank;
                                }
                            }
                        }
                    }
                    listener.onRoomTasksLoaded(roomId, ((TaskListParser2) result).tasks, ((TaskListParser2) result).firstStats, ((TaskListParser2) result).secondStats, ((TaskListParser2) result).goldCoin);
                    roomId = 0;
                    lastBalance = ((TaskListParser2) result).goldCoin;
					CommonSettings.getInstance().setProfileExtraId(((TaskListParser2) result).goldCoin);
                }
            } else if (result.getCode() == 5101030304L) {
                loadTaskList();
                loadGoldBalance();
            }
        } else if (result.getStatus() == -65501) {
            // Status -65501 retries loadTaskList after 200 ms; the Handler is created lazily on
            // the calling thread's Looper and reused for later retries.
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTaskList();
                }
            }, 200);
        }
    }

    public void loadTaskList() {
        // Without a token no request is sent and the listener is never called.
        if (!TextUtils.isEmpty(CommonSettings.getInstance().getToken())) {
            TaskRegistry.getInstance().submit(new SettingRequest(context, new ResultCallback<CheckInParser>() {
                @Override
                public void onResult(CheckInParser result) throws Exception {
                    if (result.isSuccess()) {
                        if (listener != null) {
                            List<RankedItem> tasks = new ArrayList<>();
                            if (result.tasks != null && result.tasks.size() > 0) {
                                for (RankedItem task : result.tasks) {
                                    // Keeps tasks whose index is at most the app's version code
                                    // and whose id is neither 10000027 nor 10000028; those two ids
                                    // reach the listener through the separate check-in stats
                                    // instead.
                                    if (task != null && task.index <= CommonUtil.getVersionCode()) {
                                        if (task.id != 10000027L && task.id != 10000028L) {
                                            tasks.add(task);
                                        }
                                    }
                                }
                                // This second pass walks every task, including ones the version
                                // filter dropped, so those still feed the check-in scores.
                                for (RankedItem task : result.tasks) {
                                    if (task != null) {
                                        if (result.checkIn10000027 != null && result.checkIn10000027.timestamp == task.id) {
                                            result.checkIn10000027.score = task.rank;
                                        }
                                        if (result.checkIn10000028 != null && result.checkIn10000028.timestamp == task.id) {
                                            result.checkIn10000028.score = task.rank;
                                        }
                                    }
                                }
                            }
                            // Called even when result.tasks is null or empty, with an empty list.
                            listener.onTasksLoaded(tasks, result.checkIn10000027, result.checkIn10000028);
                        }
                    }
                }
            }));
        }
    }

    public void loadRoomTasks(long roomId) {
        this.roomId = roomId;
        // Sent without a callback; roomId is reported from onResult's TaskListParser2 branch.
        TaskRegistry.getInstance().submit(new UserNameRequest(context, roomId));
    }

    public void loadGoldBalance() {
        TaskRegistry.getInstance().submit(new OnlineRequest(context, new ResultCallback<GoldCoinParser>() {
            @Override
            public void onResult(GoldCoinParser result) throws Exception {
                if (result.isSuccess()) {
                    if (listener != null) {
                        listener.onGoldBalanceLoaded(result.goldCoin);
                        lastBalance = result.goldCoin;
						CommonSettings.getInstance().setProfileExtraId(result.goldCoin);
                    }
                }
            }
        }));
    }
}
