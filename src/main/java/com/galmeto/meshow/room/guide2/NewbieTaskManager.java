/*
 * Schedules newbie guides for three task types in a room (1 gift, 2 chat, 3 follow) and reports
 * each as complete when the current user does the matching action. When the presenter goes online,
 * startPendingTask picks the first inactive task in that order and starts a 20-second
 * CountDownTimer. When the timer ends, the matching tip, bubble or notice is shown through
 * RoomPopupManager if canShowGuide allows it. Gift, chat and follow events from the current user
 * dismiss the task's guide, submit a RoomCountRequest whose success shows the reward list, remove
 * the task and start the next one. Room changes, destroy and cleared state cancel the running
 * timer and dismiss all popups.
 */
package com.galmeto.meshow.room.guide2;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.room.sns.httpparser.GiftListParser;
import com.galmeto.meshow.room.sns.request.RoomCountRequest;
import com.galmeto.meshow.struct.StatusInfo;

import java.util.ArrayList;
import java.util.List;

public class NewbieTaskManager extends BaseRoomPresenter implements RoomEventListener.HostListener, RoomEventListener.StateListener, RoomEventListener.PageListener {

    /**
     * Owns every popup the tasks show, including the reward gift list.
     */
    private RoomPopupManager guide;

    private Context context;
    /**
     * Pending tasks; entries are removed as they complete, and the whole list is cleared in
     * onStateCleared.
     */
    private List<StatusInfo> taskList;
    private long roomEnterTime;
    private long roomExitTime;
    /**
     * Task whose countdown is running, or null; cleared when its timer finishes or the task is
     * cancelled.
     */
    private TaskHolder currentTask;
    /**
     * Set by onStateReset and cleared by onPageEnter; a guide is only shown while it is true.
     */
    private boolean isOnline;
    private boolean isPaused;
    /**
     * True only while a timer is ticking, so onStateReset does not start a second countdown.
     */
    private boolean isCountingDown; // 等待阶段的计时
    public TaskListener listener;
    private int roomMode;

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    public NewbieTaskManager(Context context, View anchor,
                             RoomPopper popper, LinearLayout scrollContainer) {
        this.context = context;
        taskList = new ArrayList<>();
        guide = new RoomPopupManager(context, anchor, popper, scrollContainer);
        // Only onShow and onComplete are forwarded to the outside listener; onStart and
        // onAllFinished from the popup manager are dropped.
        guide.setPanelListener(new TaskListener() {
            @Override
            public void onStart() {}

            @Override
            public void onShow() {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onAllFinished() {

            }
        });

    }

    @Override
    public void onNewRoom(GiftBundle info) {
        DebugLog.info("NewbieTaskManger", "onNewRoom");
        // A new room drops any running countdown and popups. The room mode is updated only when
        // info is given; otherwise the previous value stays.
        roomEnterTime = System.currentTimeMillis();
        cancelCurrentTask();
        guide.dismissAll();
        if (info != null) {
            roomMode = info.getRoomMode();
        }
    }


    @Override
    public void onStateReset() {
        DebugLog.info("NewbieTaskManger", "online");
        isOnline = true;
        // A countdown already ticking is left alone rather than replaced; with an empty list there
        // is nothing to start.
        if (taskList != null && taskList.size() > 0 && !isCountingDown) {
            startPendingTask();
        }
    }

    @Override
    public void onPageEnter() {
        DebugLog.info("NewbieTaskManger", "offline");
        // Leaving for another page marks the manager offline, so a timer that is still running
        // will not show its guide when it ends.
        guide.dismissAll();
        guide.dismissGiftList();
        isOnline = false;
    }

    @Override
    public void setGameDisabled(boolean paused) {
        isPaused = paused;
        guide.dismissAll();
    }

    private void cancelCurrentTask() {
        if (currentTask != null) {
            // Cancelling a CountDownTimer does not call onFinish, so the task's guide never shows
            // and isCountingDown has to be cleared below.
            if (currentTask.timer != null) {
                currentTask.timer.cancel();
                DebugLog.info("NewbieTaskManger", "cancelCurrentTask");
            }
            currentTask = null;
        }
        // Always cleared, even with no current task, so a later onStateReset can start one.
        isCountingDown = false;
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
    }


    @Override
    public void onKeyboardHidden() {
        guide.dismissChatBubble();
    }


    public void destroyTasks() {
        DebugLog.info("NewbieTaskManger", "onDestroy");
        roomExitTime = System.currentTimeMillis();
        cancelCurrentTask();
        guide.dismissAll();
    }

    /**
     * Returns the first task of the given type whose isActive() is false, or null when there is
     * none.
     */
    private StatusInfo findTaskById(int id) {
        for (StatusInfo task : taskList) {
            if (task.type == id) {
                if (!task.isActive()) {
                    return task;
                }
            }
        }
        return null;
    }

    private CountDownTimer createTaskTimer(final Runnable r) {
        // 20 seconds with one-second ticks. The flag turns true on a tick and false only after the
        // runnable in onFinish has run.
        return new CountDownTimer(20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isCountingDown = true;
            }

            @Override
            public void onFinish() {
                if (r != null) r.run();
                isCountingDown = false;
            }
        };
    }


    /**
     * 按礼物、聊天、关注的顺序启动第一个待执行的任务
     * */
    private void startPendingTask() {
        // Each check actually starts its task. The chain stops at the first type that is already
        // running or was just started, so gift comes before chat, and chat before follow.
        if (hasGiftTask()) {
            DebugLog.info("NewbieTaskManger", "准备执行礼物任务");
        } else if (hasChatTask()) {
            DebugLog.info("NewbieTaskManger", "准备执行聊天任务");
        } else if (hasFollowTask()) {
            DebugLog.info("NewbieTaskManger", "准备执行关注任务");
        } else {
            DebugLog.info("NewbieTaskManger", "未执行任务");
        }
    }

    private boolean hasGiftTask() { return startTask(1); }

    private boolean hasChatTask() { return startTask(2); }

    private boolean hasFollowTask() { return startTask(3); }

    /**
     * 启动任务计时，倒计时完成之后显示 UI 提示
     * @return 是否已启动过此任务
     * */
    private boolean startTask(final int type) {
        // Returns true when this type is already current or a new countdown was started for it,
        // and false when no inactive task of the type exists. Starting a different type cancels
        // the current task's timer and replaces the holder.
        if (currentTask != null) {
            StatusInfo cur = currentTask.task;
            if (cur != null && cur.type == type) {
                DebugLog.error("NewbieTaskManger", "正在执行，无需启动 id ==> " + type);
                return true;
            }
        }

        StatusInfo task = findTaskById(type);
        if (task != null) {
            if (currentTask != null && currentTask.timer != null) {
                currentTask.timer.cancel();
            }
            currentTask = new TaskHolder();
            currentTask.task = task;
            currentTask.timer = createTaskTimer(new Runnable() {
                @Override
                public void run() {
                    // The guide shows only if canShowGuide passes. Either way currentTask is
                    // cleared afterwards and nothing further is started here.
                    if (canShowGuide()) {
                        switch (type) {
                            case 1:
                                DebugLog.info("NewbieTaskManger", "显示礼物引导");
                                guide.showTip();
                                break;
                            case 2:
                                DebugLog.info("NewbieTaskManger", "显示聊天引导");
                                guide.showBubble();
                                break;
                            case 3:
                                DebugLog.info("NewbieTaskManger", "显示关注引导");
                                guide.showNotice();
                                break;
                        }
                    } else {
                        DebugLog.error("NewbieTaskManger", "计时结束，条件不满足不显示引导");
                    }
                    currentTask = null;
                }
            });
            currentTask.timer.start();
            return true;
        }
        return false;
    }

    private boolean canShowGuide() {
        // All five must hold: online, isHidden() true, room mode not 14, not isKindEight, and not
        // paused.
        return isOnline
                && isHidden()
                && roomMode != 14
                && !RoomConstants.RoomModes.isKindEight(roomMode)
                && !isPaused;
    }

    /**
     * 上报任务完成，并显示任务完成的界面
     * */
    private void reportTaskComplete(final int type) {
        // On success, listener.onStart fires only when isHidden() is false. The reward list is
        // shown for every type, and only type 3 also fires onComplete. A failed result is just
        // logged.
        TaskRegistry.getInstance().submit(
                new RoomCountRequest(context, type,
                        new ResultCallback<GiftListParser>() {
                            @Override
                            public void onResult(GiftListParser parser) throws Exception {
                                if (parser.isSuccess()) {
                                    DebugLog.info("NewbieTaskManger", "任务已完成 id ==> " + type);
                                    if (!isHidden() && listener != null) {
                                        listener.onStart();
                                    }
                                    List<GiftTask> giftList = parser.getGifts();
                                    guide.showGiftList(giftList, type);
                                    if (type == 3 && listener != null) {
                                        listener.onComplete();
                                    }
                                } else {
                                    DebugLog.error("NewbieTaskManger", "任务已完成失败 id ==> " + type);
                                }
                            }
                        }));
    }

    public void onGiftSent(RoomMember sender) {
        if (sender != null) {
            handleTaskEvent(sender.getUserId(), 1);
        }
    }

    public void onChatSent(RoomMember sender) {
        if (sender != null) {
            handleTaskEvent(sender.getUserId(), 2);
        }
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onStateCleared() {
        // Drops everything: the timer, all pending tasks and the popups.
        cancelCurrentTask();
        taskList.clear();
        guide.dismissAll();
    }

    @Override
    public void onStateChanged(boolean follow, long targetId) {
        if (follow) {
            // Follow events carry no sender, so the current user's id is passed and the check in
            // handleTaskEvent passes; unfollowing is ignored.
            handleTaskEvent(AppSettings.getInstance().getUserId(), 3);
        }
    }

    private void handleTaskEvent(long userId, int taskId) {
        long myId = AppSettings.getInstance().getUserId();
        // Events from other users are ignored. If the running task matches, its countdown is
        // cancelled before completing. Otherwise an inactive task of that type is completed
        // directly, and a running timer of another type keeps going. For example, with chat
        // counting down, sending a gift completes the gift task; since currentTask is set, no new
        // task starts.
        if (userId == myId) {
            if (currentTask != null) {
                StatusInfo cur = currentTask.task;
                if (cur != null && cur.type == taskId) {
                    cancelCurrentTask();
                    completeTask(cur);
                } else {
                    startTaskById(taskId);
                }
            } else {
                startTaskById(taskId);
            }
        }
    }

    private void startTaskById(int taskId) {
        StatusInfo task = findTaskById(taskId);
        if (task != null) {
            completeTask(task);
        }
    }

    /**
     * Dismisses the type's guide and reports completion. The task is removed before
     * startPendingTask so it cannot be picked again. For example, a gift sent during the gift
     * countdown leaves currentTask null after cancelCurrentTask, so the chat task starts its
     * 20-second countdown.
     */
    private void completeTask(StatusInfo task) {
        if (task != null) {
            if (task.type == 1) {
                DebugLog.info("NewbieTaskManger", "送礼引导任务OK id ==> " + task.type);
                guide.dismissTip();
            } else if (task.type == 2) {
                DebugLog.info("NewbieTaskManger", "发言引导任务OK id ==> " + task.type);
                guide.dismissBubble();
            } else if (task.type == 3) {
                DebugLog.info("NewbieTaskManger", "关注引导任务OK id ==> " + task.type);
                guide.dismissNotice();
            }
            reportTaskComplete(task.type);
            taskList.remove(task);
        }
        if (currentTask == null) {
            startPendingTask();
        }
        // Fires onAllFinished whenever a completion leaves the list empty, including a call with a
        // null task.
        if ((taskList == null || taskList.size() == 0) && listener != null) {
            listener.onAllFinished();
        }
    }

    @Override
    public void onPageChanged(int newState) {

    }

    @Override
    public void onHostIdChanged(long time) {

    }

    /**
     * Pairs a task with the timer counting down to its guide.
     */
    private class TaskHolder {
        StatusInfo task;
        CountDownTimer timer;
    }

    /**
     * onShow comes from the popup manager; onComplete comes from the popup manager or a successful
     * follow report. onStart comes from a successful report, and onAllFinished fires once no tasks
     * remain.
     */
    public interface TaskListener {
        void onStart();
        void onShow();
        void onComplete();
        void onAllFinished();
    }

}
