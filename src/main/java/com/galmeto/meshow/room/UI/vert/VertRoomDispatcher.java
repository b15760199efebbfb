/*
 * Fans room events out to listener objects grouped by an integer room id. Each id maps to a list
 * of RoomEventListener managers kept in descending getDefaultMode order, and most callbacks this
 * class receives are forwarded to the list of the current groupId, usually only to managers that
 * also implement the matching sub-interface. enterGroup, releaseGroup and releaseAll keep a
 * reference count per id, and pauseGroup marks an id as not ready. onNewRoom, setHidden and onShow
 * are wrapped in DelayedTask objects and queued while the current id is not ready; markReady later
 * runs them in arrival order. A few lifecycle callbacks are posted to the main looper, while the
 * rest are delivered synchronously on the calling thread.
 */
package com.galmeto.meshow.room.UI.vert;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.parser.PkFansInfo;
import com.galmeto.kkcommon.room.parser.PkInfo;
import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.struct.CropRegion;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.LinkTag;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.Section;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.CommonPkInfo;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.struct.ScheduleSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 父类
 */
public class VertRoomDispatcher implements ResultCallback, RoomEventListener, RoomEventListener.VisibilityListener, RoomEventListener.RoomExtendedListener, RoomEventListener.HostListener, RoomEventListener.StateListener, RoomEventListener.GiftListener, RoomEventListener.MicListener, RoomEventListener.RankListener, RoomEventListener.ChatMessageListener, RoomEventListener.UserListener, RoomEventListener.ProgressListener, RoomEventListener.ShowListener, RoomEventListener.PageListener, RoomEventListener.UserActionListener {



    /**
     * Switches which group the dispatch methods address without touching reference counts, ready
     * flags or manager lists; enterGroup is the path that also counts the entry and creates the
     * ready flag.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
     /**
      * Tag for error and back-press logging; logEvent writes under its own fixed tag instead.
      */
     static final String TAG =  VertRoomDispatcher.class.getSimpleName();


    // 根据房间 ID 存储的管理器列表
     protected SparseArray<List<RoomEventListener>> managersByGroup = new SparseArray<>();

    // 用于追踪不同房间的引用计数
     SparseArray<AtomicInteger> refCounts = new SparseArray<>();

    // 当前房间相关变量
     protected int groupId;
    /**
     * Per-group readiness. enterGroup and pauseGroup write false and markReady writes true.
     * onNewRoom, setHidden and onShow deliver at once only when the current group's entry is
     * exactly true; a missing or false entry makes them queue.
     */
    private SparseArray<Boolean> readyFlags = new SparseArray<>();  // 初始化完成状态管理
     /**
      * Tasks deferred while the current group was not ready, kept in arrival order. The list is
      * shared by all groups, and each task looks up groupId when it finally runs, not when it was
      * queued.
      */
     List<DelayedTask> pendingTasks = new ArrayList<>();  // 待执行的任务列表


    /**
     * Priority key read by addManager: managers with a higher value sit earlier in a group's list
     * and so are called first. This class reports 0.
     */
    @Override
    public int getDefaultMode() {
        return 0;
    }

    /**
     * 进入房间并初始化相关参数
     */
    protected void enterGroup(int id) {
        // The id becomes current before any counting, so every dispatch method addresses this
        // group from here on.
        groupId = id;
        // The first entry creates the count at 1 and later entries increment it. For example, two
        // enterGroup(7) calls need two releaseGroup(7) calls before releaseGroup returns true.
        if(refCounts.get(id) == null){
            refCounts.put(id, new AtomicInteger(1));
        }else{
            // A repeated entry also empties the group's existing manager list so managers can
            // register again. This step expects managersByGroup to already hold a list for id,
            // because enterGroup itself never creates one.
            refCounts.get(id).incrementAndGet();
            //刷新管理器
            managersByGroup.get(id).clear();
        }

        // 初始化该房间的状态
        if (readyFlags.get(groupId) == null) {
            // Only a group seen for the first time gets a false flag. Re-entering keeps whatever
            // flag the group had, so a group still marked ready keeps delivering gated events at
            // once.
            readyFlags.put(id, false);
        }
    }


    @Override
    public void onBeforeShow() {
        // The dispatcher's own onBeforeShow pauses the current group. Its managers receive
        // onBeforeShow and its ready flag drops to false, so later gated events queue until
        // markReady.
        pauseGroup(groupId);
    }


    /**
     * 减少指定房间的引用计数，计数归零时返回 true
     */
    public boolean releaseGroup(int id) {
        // The size check only handles the case with no counts at all, such as after releaseAll,
        // where the group is reported as fully released. When counts exist, id is expected to have
        // been entered.
        if (refCounts.size() > 0) {
            // Example: after two enters the count is 2. The first release gives 1 and returns
            // false; the second gives 0 and falls through to true. The count entry, the ready flag
            // and the manager list for id are left in place.
            int count = refCounts.get(id).decrementAndGet();
            // The log line names the current groupId and its manager count, which can differ from
            // id.
            logEvent("vert destroy + count=" + count);
            if (count > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pauses and empties every group at once, whatever its reference count, and forgets all counts,
     * ready flags and queued tasks.
     */
    public void releaseAll() {
        // Each group is paused before its list is cleared, so every manager still receives
        // onBeforeShow before it is dropped. The id keys stay in managersByGroup, each with an
        // empty list.
        for (int i = 0; i < managersByGroup.size(); i++) {
            int id = managersByGroup.keyAt(i);
            pauseGroup(id);
            managersByGroup.valueAt(i).clear();
        }
        // Clearing the flags also removes the false values pauseGroup just wrote. With no entry
        // left, gated events for any group queue until markReady is called.
        refCounts.clear();
        readyFlags.clear();
        // Queued tasks are discarded here without running.
        pendingTasks.clear();
    }

    /**
     * 暂停指定房间的所有管理器
     */
    protected void pauseGroup(int id) {
        // Ids without a manager list are skipped entirely, and their ready flag is not changed.
        if (managersByGroup.get(id) != null) {
            // The flag drops before the callbacks run. When id is the current group, a gated event
            // raised from inside a manager's onBeforeShow is therefore queued, not delivered.
            readyFlags.put(id, false);
            for (int i = 0; i < managersByGroup.get(id).size(); i++) {
                // Exceptions from a manager are dropped without logging, so the remaining managers
                // are still paused.
                try {
                    managersByGroup.get(id).get(i).onBeforeShow();
                } catch (Exception e) {
                    // 忽略异常
                }
            }
        }
    }

    /**
     * 新房间初始化时的处理
     */
    @Override
    public void onNewRoom(final GiftBundle bundle) {
        // logEvent reads the size of the current group's list, so that list must exist before this
        // method is called.
        logEvent("onNewRoom");
        DelayedTask task = new DelayedTask() {
            @Override
            public void execute() {
                // The list is looked up when the task runs. A deferred task therefore reaches the
                // managers of whichever group is current at markReady time.
                for (int i = 0; i < VertRoomDispatcher.this.managersByGroup.get(groupId).size(); i++) {
                    final  RoomEventListener mgr = VertRoomDispatcher.this.managersByGroup.get(groupId).get(i);
                    try {
                        // Each manager's onNewRoom is posted to the main looper, so it runs after
                        // the current main-thread message finishes, in list order. The try covers
                        // only creating the Handler and posting; an exception thrown later inside
                        // mgr.onNewRoom is not caught here.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mgr.onNewRoom(bundle);
                            }
                        });
                    } catch (Exception e) {
                        ImLogger.error(TAG, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        };

        // This is the readiness gate: a null or false flag defers delivery until markReady, and
        // only an explicit true delivers now.
        Boolean ready = readyFlags.get(groupId);
        if (ready != null && ready) {
            task.execute();
        } else {
            pendingTasks.add(task);
        }
    }

    protected void logEvent(String log) {
        // Writes under a fixed tag with the current group and its manager count appended, so the
        // current group must have a manager list.
        ImLogger.debug("hsw","fatherClass " + log + " group=" + groupId + ",mgrSize=" + managersByGroup.get(groupId).size());
    }

    /**
     * 在新房间显示前通知所有管理器
     */
    @Override
    public void onBeforeNewRoom() {
        logEvent("beforeNewRoom");
        // Not gated by the ready flag. The notice is posted to the main looper for every manager
        // at once, even while the group is paused.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            final RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mgr.onBeforeNewRoom();
                    }
                });
            } catch (Exception e) {
                ImLogger.error(TAG, e.toString());
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onPageEnter() {
        logEvent("onNetWorkDisconnect");
        // Delivery works the same way as onBeforeNewRoom: it is not gated, and it is posted, so
        // managers see onPageEnter later on the main thread.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            final  RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mgr.onPageEnter();
                    }
                });
            } catch (Exception e) {
                ImLogger.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 进入房间后通知所有管理器
     */
    @Override
    public void onOnline() {
        logEvent("onOnline");
        // There is no try/catch around the post here, so an exception while creating the Handler
        // or posting reaches the caller and the remaining managers are not notified.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            final RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            // Posted to the main thread like onPageEnter.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mgr.onOnline();
                }
            });
        }
    }

    /**
     * 标记房间为已准备好，并执行待执行的任务
     */
    public void markReady() {
        // Marks only the current group as ready, but drains the whole shared queue, whichever
        // group queued each task.
        readyFlags.put(groupId, true);
        if (pendingTasks.size() > 0) {
            // Runs the tasks in arrival order and removes each one after it runs; the i-- brings
            // the index back to 0 each time. With [A, B]: A runs and is removed, i returns to 0, B
            // runs and is removed, and the empty list ends the loop.
            for (int i = 0; i < pendingTasks.size(); i++) {
                DelayedTask task = pendingTasks.get(i);
                // A task that raises setHidden or onShow while it runs sees the flag already true,
                // so that new event is delivered at once instead of waiting behind the remaining
                // tasks.
                task.execute();
                pendingTasks.remove(task);
                i--;
            }
        }
    }

    /**
     * 可见性变化的处理
     */
    @Override
    public void setHidden(final boolean visible) {
        // The flag is forwarded unchanged under the name visible; what it means is decided by each
        // manager's setHidden.
        DelayedTask task = new DelayedTask() {
            @Override
            public void execute() {
                for (int i = 0; i < VertRoomDispatcher.this.managersByGroup.get(groupId).size(); i++) {
                    final RoomEventListener mgr = VertRoomDispatcher.this.managersByGroup.get(groupId).get(i);
                    try {
                        // Unlike onNewRoom, this task calls each manager directly on the thread
                        // that runs the task. That is the caller's thread when the group is ready,
                        // or the thread that calls markReady when delivery was deferred.
                        mgr.setHidden(visible);
                    } catch (Exception e) {
                        ImLogger.error(TAG, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        };

        // Same readiness gate as onNewRoom.
        Boolean ready = readyFlags.get(groupId);
        if (ready != null && ready) {
            task.execute();
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * 返回键按下的处理，第一个处理了返回键的管理器结束遍历
     */
    @Override
    public boolean onBackPressed2(boolean mode) {
        boolean result = false;
        // Managers are asked in list order. addManager keeps that order by descending
        // getDefaultMode, so higher-priority managers get the first chance to consume the key.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            try {
                // The first true ends the search, and later managers are not asked. A manager that
                // throws is logged and treated as if it had not handled the key.
                if (mgr.onBackPressed2(mode)) {
                    ImLogger.debug(TAG, "onBackPressed ====" + " true" + mgr.getClass().getSimpleName());
                    result = true;
                    return result;
                } else {
                    ImLogger.debug(TAG, "onBackPressed ====" + " false" + mgr.getClass().getSimpleName());
                }
            } catch (Exception e) {
                ImLogger.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
        // Reached only when no manager returned true, which includes an empty list.
        return result;
    }

    /**
     * 添加管理器并按优先级插入到合适位置
     */
    public void addManager(RoomEventListener mgr) {
        // Without a list for the current group the manager is dropped silently, because this
        // method never creates the list.
        if (managersByGroup.get(groupId) != null) {
            for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
                RoomEventListener mg = managersByGroup.get(groupId).get(i);
                // Inserts before the first manager with a strictly lower mode, so managers with
                // equal modes keep their registration order. Example: modes [5, 3, 0] plus a new 3
                // find i=2 as the first place where 3 > 0, giving [5, 3, 3, 0].
                if (mgr.getDefaultMode() > mg.getDefaultMode()) {
                    managersByGroup.get(groupId).add(i, mgr);
                    return;
                }
            }
            // No lower mode was found, which includes an empty list, so the manager goes to the
            // end.
            managersByGroup.get(groupId).add(mgr);
        }
    }










    /**
     * 布局改变时的处理
     */
    @Override
    public void onKeyboardShown(int orientation) {
        // Sent to every manager with no sub-interface check, synchronously on the calling thread
        // and in list order. A manager that throws is logged with its stack trace, and the rest
        // still run.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            try {
                mgr.onKeyboardShown(orientation);
            } catch (Exception e) {
                ImLogger.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 键盘隐藏的处理
     */
    @Override
    public void onKeyboardHidden() {
        // Same synchronous, unfiltered fan-out as onKeyboardShown, and it has no ready gate.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            try {
                mgr.onKeyboardHidden();
            } catch (Exception e) {
                ImLogger.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 活动结果的处理
     */
    @Override
    public void onActivityResult2(long requestCode, int resultCode, Intent data) {
        // Every manager receives every result with requestCode, resultCode and data unchanged, so
        // each manager must work out which results belong to it.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            try {
                mgr.onActivityResult2(requestCode, resultCode, data);
            } catch (Exception e) {
                ImLogger.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 视图大小改变时的处理
     */
    @Override
    public void onKeyboardChange(int width, int height) {
        // Width and height are forwarded exactly as received; nothing compares them with earlier
        // values.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            try {
                mgr.onKeyboardChange(width, height);
            } catch (Exception e) {
                ImLogger.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 页面销毁时的处理
     */
    @Override
    public void onDestroy2() {
        // Only notifies the managers. The group's manager list, reference count and ready flag
        // stay as they are; releaseAll is the method that clears those.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            try {
                mgr.onDestroy2();
            } catch (Exception e) {
                ImLogger.error(TAG, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 页面开始时的处理
     */
    @Override
    public void onShow() {
        // Unlike the other gated events, onShow first checks that the list exists, and it is
        // dropped rather than queued when the current group has no list.
        if(managersByGroup.get(groupId) != null){
            DelayedTask task = new DelayedTask() {
                @Override
                public void execute() {
                    for (int i = 0; i < VertRoomDispatcher.this.managersByGroup.get(groupId).size(); i++) {
                        RoomEventListener mgr = VertRoomDispatcher.this.managersByGroup.get(groupId).get(i);
                        // Only managers that implement VisibilityListener receive onShow; the
                        // others are skipped inside the same task.
                        if (mgr instanceof VisibilityListener) {
                            try {
                                ((VisibilityListener) mgr).onShow();
                            } catch (Exception e) {
                                ImLogger.error(TAG, e.toString());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            // Same readiness gate as onNewRoom: deferred unless the flag is exactly true.
            Boolean ready = readyFlags.get(groupId);
            if (ready != null && ready) {
                task.execute();
            } else {
                pendingTasks.add(task);
            }
        }


    }

    /**
     * 页面停止时的处理
     */
    @Override
    public void onHide() {
        // Forwards only while the current group is marked ready, and nothing is queued otherwise,
        // so a hide that arrives before markReady never reaches the managers.
        if(readyFlags.get(groupId)){
            for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
                RoomEventListener mgr = managersByGroup.get(groupId).get(i);
                // Same VisibilityListener filter as onShow, but the calls run synchronously and
                // not inside a task.
                if (mgr instanceof RoomEventListener.VisibilityListener) {
                    try {
                        ((VisibilityListener) mgr).onHide();
                    } catch (Exception e) {
                        ImLogger.error(TAG, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * 键盘显示的处理
     */
    @Override
    public void onStateReset() {
        // Reaches only managers that implement StateListener; the others are skipped without
        // error.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.StateListener) {
                try {
                    ((StateListener) mgr).onStateReset();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 键盘隐藏的处理
     */
    @Override
    public void onStateCleared() {
        // Same StateListener filter and synchronous delivery as onStateReset.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.StateListener) {
                try {
                    ((RoomEventListener.StateListener) mgr).onStateCleared();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 房间状态改变时的处理
     */
    @Override
    public void onStateChanged(boolean active, long duration) {
        // active and duration are passed unchanged to each StateListener in list order.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.StateListener) {
                try {
                    ((RoomEventListener.StateListener) mgr).onStateChanged(active, duration);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 布局显示的处理
     */
    @Override
    public void onPageShown() {
        // Reaches only managers that implement PageListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.PageListener) {
                try {
                    ((RoomEventListener.PageListener) mgr).onPageShown();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 布局隐藏的处理
     */
    @Override
    public void onPageHidden() {
        // Same PageListener filter as onPageShown.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.PageListener) {
                try {
                    ((RoomEventListener.PageListener) mgr).onPageHidden();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 页面选择改变时的处理
     */
    @Override
    public void onPageChanged(int pageIndex) {
        // pageIndex is passed through without any range check.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.PageListener) {
                try {
                    ((PageListener) mgr).onPageChanged(pageIndex);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResult(BaseParser parser) throws Exception {
        // Results are not forwarded to any manager. A ParseResult carrying -65499 returns early,
        // and every other result also ends without action.
        if (parser instanceof ParseResult && parser.getErrorCode() == -65499) {
            return;
        }
    }

    /**
     * 用户选择的处理
     */
    @Override
    public void onShowChanged(UserInfo2 user) {
        // The user object goes only to ShowListener managers, passed as received and with no null
        // check.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.ShowListener) {
                try {
                    ((ShowListener) mgr).onShowChanged(user);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 进度改变时的处理
     */
    @Override
    public void onProgress() {
        // A signal with no arguments, delivered only to ProgressListener managers.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.ProgressListener) {
                try {
                    ((ProgressListener) mgr).onProgress();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * No manager receives this call, and query is ignored.
     */
    public void onTextChanged(String query) {}

    /**
     * 麦克风索引改变时的处理
     */
    @Override
    public void onMicIndexChanged(int index) {
        // Each onMic method from here gets the same treatment: only MicListener managers are
        // called, in list order on the calling thread, and failures are logged with a stack trace.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicIndexChanged(index);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风静音切换的处理
     */
    @Override
    public void onMicToggled(boolean muted) {
        // muted is forwarded unchanged to every MicListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicToggled(muted);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风列表更新的处理
     */
    @Override
    public void onMicListUpdated(long flag, ArrayList<Long> userA, ArrayList<Long> userB) {
        // Both lists are passed by reference, so a manager that changes them changes what later
        // managers in the loop see.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicListUpdated(flag, userA, userB);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风名称改变的处理
     */
    @Override
    public void onMicTextReceived(String name) {
        // name is passed through as it is, including null.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicTextReceived(name);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风消息的处理
     */
    @Override
    public void onMicMessage(String name) {
        // Same MicListener fan-out as onMicTextReceived, but as a separate callback, so managers
        // tell the two apart by method and not by argument.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicMessage(name);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风选择的处理
     */
    @Override
    public void onMicRoleChanged(int query) {
        // The int argument is forwarded unchanged to each MicListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicRoleChanged(query);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风状态改变时的处理
     */
    @Override
    public void onMicStateChanged(long flag, int state) {
        // Takes the same arguments as onMicSeatChanged but is a separate callback, so managers
        // tell the two events apart by method, not by data.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicStateChanged(flag, state);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风清理状态处理
     */
    @Override
    public void onMicReset() {
        // A signal with no arguments for MicListener managers only.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicReset();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风刷新处理
     */
    @Override
    public void onMicClosed() {
        // A signal with no arguments, separate from onMicReset even though the dispatch is
        // identical.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicClosed();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 麦克风用户更改的处理
     */
    @Override
    public void onMicSeatChanged(long flag, int state) {
        // flag and state are forwarded unchanged to each MicListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.MicListener) {
                try {
                    ((MicListener) mgr).onMicSeatChanged(flag, state);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 主持人改变时的处理
     */
    @Override
    public void onHostIdChanged(long query) {
        // Reaches only managers that implement HostListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.HostListener) {
                try {
                    ((HostListener) mgr).onHostIdChanged(query);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 主持人状态改变时的处理
     */
    @Override
    public void setGameDisabled(boolean state) {
        // setGameDisabled is also routed through HostListener, not through a separate interface.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof HostListener) {
                try {
                    ((HostListener) mgr).setGameDisabled(state);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 用户信息更新的处理
     */
    @Override
    public void onUserCardShown(long selfId, long ownerId, String targetId, String token) {
        // From here on, a manager that throws is logged without a stack trace, unlike the methods
        // above. The four arguments are forwarded in their original order.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserCardShown(selfId, ownerId, targetId, token);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户离开的处理
     */
    @Override
    public void onUserLeft(long param) {
        // Reaches only UserListener managers, with the id forwarded unchanged.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserLeft(param);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户角色改变的处理
     */
    @Override
    public void onUserRoleChanged(long userId, int role) {
        // userId and role are passed to each UserListener as received.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserRoleChanged(userId, role);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户等级改变的处理
     */
    @Override
    public void onUserMuteChanged(long query, int level) {
        // Both values are forwarded unchanged to UserListener managers.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserMuteChanged(query, level);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户状态改变的处理
     */
    @Override
    public void onUserStateChanged(long userId, int state) {
        // userId and state are forwarded as received to UserListener managers.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserStateChanged(userId, state);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户移除的处理
     */
    @Override
    public void onUserRemoved(long param) {
        // Same UserListener fan-out as onUserLeft, but as a separate callback.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserRemoved(param);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户被闭麦的处理
     */
    @Override
    public void onUserClicked(long param) {
        // Reaches only UserListener managers, with the id forwarded unchanged.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserClicked(param);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 排班信息改变的处理
     */
    @Override
    public void onScheduleChanged(ScheduleEntry query) {
        // Schedule updates also go to UserListener managers, not to a separate schedule interface.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onScheduleChanged(query);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * PK信息更新的处理
     */
    @Override
    public void onPkFansChanged(PkFansInfo fans) {
        // PK fan data is routed through UserListener as well, passing the same object to every
        // manager.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onPkFansChanged(fans);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户被踢出的处理
     */
    @Override
    public void onUserEntered(long param) {
        // Reaches only UserListener managers, with the id forwarded unchanged.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserEntered(param);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * PK信息更新的处理
     */
    @Override
    public void onPkStateChanged(PkInfo fans) {
        // PK state also goes through UserListener, passing the same PkInfo object to every manager
        // in order.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onPkStateChanged(fans);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户晋升的处理
     */
    @Override
    public void onUserAdded(long param) {
        // Overload with a single long; the two-argument onUserAdded further down is a separate
        // callback with its own loop.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserAdded(param);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 裁剪区域改变的处理
     */
    @Override
    public void onCropChanged(CropRegion cropRegion) {
        // The crop region object is shared by all UserListener managers, so a manager that changes
        // it affects the managers after it.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onCropChanged(cropRegion);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户位置改变的处理
     */
    @Override
    public void onUserAdded(long userId, int position) {
        // Two-argument overload of onUserAdded; userId and position are forwarded unchanged to
        // UserListener managers.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserListener) {
                try {
                    ((UserListener) mgr).onUserAdded(userId, position);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Panel events reach only managers that implement RoomPanelListener; failures are logged
     * without a stack trace.
     */
    @Override
    public void onPanelPageChanged(int panel) {
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomPanelListener) {
                try {
                    ((RoomPanelListener) mgr).onPanelPageChanged(panel);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * No-argument panel notice, filtered by RoomPanelListener like the others.
     */
    @Override
    public void onPanelClosed() {
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomPanelListener) {
                try {
                    ((RoomPanelListener) mgr).onPanelClosed();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * No-argument panel notice, filtered by RoomPanelListener like onPanelClosed.
     */
    @Override
    public void onPanelOpen() {
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomPanelListener) {
                try {
                    ((RoomPanelListener) mgr).onPanelOpen();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The CommonPkInfo object is passed as received to every RoomPanelListener.
     */
    @Override
    public void onPanelInfoChanged(CommonPkInfo state) {
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomPanelListener) {
                try {
                    ((RoomPanelListener) mgr).onPanelInfoChanged(state);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * The three ints are forwarded in their original order.
     */
    @Override
    public void onPanelTabChanged(int query, int init, int row) {
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomPanelListener) {
                try {
                    ((RoomPanelListener) mgr).onPanelTabChanged(query, init, row);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * panelSize is forwarded unchanged, with no range check.
     */
    @Override
    public void onPanelHeightChanged(int panelSize) {
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomPanelListener) {
                try {
                    ((RoomPanelListener) mgr).onPanelHeightChanged(panelSize);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Reaches only RoomExtendedListener managers, with both ActivityInfo arguments kept in the
     * same order.
     */
    @Override
    public void onActivityChanged(ActivityInfo query, ActivityInfo activity) {
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomExtendedListener) {
                try {
                    ((RoomExtendedListener) mgr).onActivityChanged(query, activity);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 排名刷新的处理
     */
    @Override
    public void onRankRefresh() {
        // Rank events reach only RankListener managers; this one carries no data.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RankListener) {
                try {
                    ((RankListener) mgr).onRankRefresh();
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 排名更新的处理
     */
    @Override
    public void onEntriesLoaded(ArrayList<SectionEntry> entryList) {
        // The same ArrayList instance goes to every RankListener in turn, so a change one manager
        // makes is visible to the next.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RankListener) {
                try {
                    ((RankListener) mgr).onEntriesLoaded(entryList);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 排名被清除的处理
     */
    @Override
    public void onEntriesAppended(ArrayList<SectionEntry> entryList) {
        // Same shared-list behaviour as onEntriesLoaded, but as a separate callback for appended
        // entries.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RankListener) {
                try {
                    ((RankListener) mgr).onEntriesAppended(entryList);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 排名条目处理
     */
    @Override
    public void onRankUpdated(long orderVal, String session, long contributeVal, long rank) {
        // All four values are forwarded unchanged to each RankListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RankListener) {
                try {
                    ((RankListener) mgr).onRankUpdated(orderVal, session, contributeVal, rank);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 排名节变化的处理
     */
    @Override
    public void onSectionChanged(Section from, Section to) {
        // from and to are passed in that order to each RankListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RankListener) {
                try {
                    ((RankListener) mgr).onSectionChanged(from, to);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 聊天消息的处理
     */
    @Override
    public void onChatMessage(long targetId, String targetLabel) {
        // Chat events reach only ChatMessageListener managers, in list order on the calling
        // thread.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.ChatMessageListener) {
                try {
                    ((ChatMessageListener) mgr).onChatMessage(targetId, targetLabel);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 聊天标签更新的处理
     */
    @Override
    public void onLinksReceived(ArrayList<LinkTag> links) {
        // The same list of links is shared by all ChatMessageListener managers.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.ChatMessageListener) {
                try {
                    ((ChatMessageListener) mgr).onLinksReceived(links);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户聊天消息的处理
     */
    @Override
    public void onChatReply(long userId, String targetId, String text) {
        // userId, targetId and text are forwarded unchanged to each ChatMessageListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.ChatMessageListener) {
                try {
                    ((ChatMessageListener) mgr).onChatReply(userId, targetId, text);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 系统聊天消息的处理
     */
    @Override
    public void onChatEdited(long targetId, String targetLabel, String ownerId) {
        // The three arguments are forwarded in their original order to ChatMessageListener
        // managers.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.ChatMessageListener) {
                try {
                    ((ChatMessageListener) mgr).onChatEdited(targetId, targetLabel, ownerId);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 礼物槽变化的处理
     */
    @Override
    public void onSlotSelected(ScheduleSlot slot, int position) {
        // Gift events reach only GiftListener managers; slot and position are forwarded unchanged.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.GiftListener) {
                try {
                    ((GiftListener) mgr).onSlotSelected(slot, position);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 收到礼物的处理
     */
    @Override
    public void onGiftSent(GiftMessageParser2 parser, int errCode) {
        // The parser and errCode are handed on together; this method inspects neither of them.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.GiftListener) {
                try {
                    ((GiftListener) mgr).onGiftSent(parser, errCode);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 礼物计数的处理
     */
    @Override
    public void onGiftTabChanged(int param) {
        // The int argument is forwarded unchanged to each GiftListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.GiftListener) {
                try {
                    ((GiftListener) mgr).onGiftTabChanged(param);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户动作发送的处理
     */
    @Override
    public void onUserReport(long targetId, long reportType, String description, String filePath) {
        // User actions reach only UserActionListener managers, with all four arguments forwarded
        // unchanged.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.UserActionListener) {
                try {
                    ((UserActionListener) mgr).onUserReport(targetId, reportType, description, filePath);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户动作结果的处理
     */
    @Override
    public void onUserCaptured(long selfId, long ownerId) {
        // Both ids are passed in their original order to each UserActionListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.UserActionListener) {
                try {
                    ((UserActionListener) mgr).onUserCaptured(selfId, ownerId);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户动作取消的处理
     */
    @Override
    public void onUserKicked(long param) {
        // The id is forwarded unchanged to UserActionListener managers only.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.UserActionListener) {
                try {
                    ((UserActionListener) mgr).onUserKicked(param);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户动作报告的处理
     */
    @Override
    public void onUserRemarkChanged(long selfId, String targetId, String newName) {
        // selfId, targetId and newName are passed as received to each UserActionListener.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof RoomEventListener.UserActionListener) {
                try {
                    ((UserActionListener) mgr).onUserRemarkChanged(selfId, targetId, newName);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 用户动作确认的处理
     */
    @Override
    public void onUserBlocked(long targetId, long duration) {
        // targetId and duration are forwarded unchanged. As with every dispatch here, a manager
        // that throws is logged and the loop continues with the next one.
        for (int i = 0; i < managersByGroup.get(groupId).size(); i++) {
            RoomEventListener mgr = managersByGroup.get(groupId).get(i);
            if (mgr instanceof UserActionListener) {
                try {
                    ((UserActionListener) mgr).onUserBlocked(targetId, duration);
                } catch (Exception e) {
                    ImLogger.error(TAG, e.toString());
                }
            }
        }
    }


}
