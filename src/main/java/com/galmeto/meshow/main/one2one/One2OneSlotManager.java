/*
 * Keeps up to three preview slots, each a One2OneLayout that plays one actor's live stream, filled
 * from list requests that exclude actors already shown. slotUsers maps slot index 0 to 2 to a
 * RoomNode, and slotLayouts holds layouts in bind order, so bindLayouts must run before any load.
 * A Timer posts single-slot reloads to the main thread every 3 seconds while all three slots are
 * filled. After loads, the current user ids are sent to the room server. isActive together with
 * pause, resume and setActive starts and stops the timer and empties the slots.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.one.pomelo.PomeloMsgSender;
import com.galmeto.meshow.room.sns.httpparser.ActorListParser;
import com.galmeto.meshow.room.sns.request.SnsStringListRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class One2OneSlotManager implements One2OneLayout.RefreshClickListener {
    private final Context context;
    private final Handler mainHandler;

    // 1v1入口UI数据
    HashMap<Integer, RoomNode> slotUsers = new HashMap<>();
    /**
     * A layout's index in this list is its slot number. Loads read indices 0 to 2, so three
     * layouts must be bound.
     */
    ArrayList<One2OneLayout> slotLayouts = new ArrayList<>(3);

    private Timer refreshTimer;
    private UpdateListener updateListener;

    public One2OneSlotManager(Context context) {
        this.context = context;
        // Runnables posted here run on the UI thread, which is where runOnMainThread sends the
        // timer's work. The constructor also starts the refresh timer right away.
        mainHandler = new Handler(context.getMainLooper());
        // 开启1v1入口定时刷新
        startRefreshTimer();
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    private void startRefreshTimer() {
        // The null check keeps the method from starting a second timer. The task fires at once and
        // then every 3000 ms on the Timer's own thread.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Reloading happens only when all three slots are filled. Each filled slot
                    // whose layout reports shouldReload gets a single-slot load on the main
                    // thread.
                    if (slotUsers.size() >= 3) {
                        for (int i = 0; i < slotLayouts.size(); i++) {
                            if (slotUsers.containsKey(i) && slotLayouts.get(i).shouldReload()) {
                                final int slot = i;
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadSlot(slot, false);
                                    }
                                });
                            }
                        }
                    } // else 不用刷新
                }
            }, 0, 3000);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // Runs the runnable inline when already on the main thread; otherwise it is posted through
        // mainHandler.
        if (CommonUtil.isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    SlotClickListener clickListener;

    @Override
    public void onRefresh(int position, View view) {
        // A refresh tap on one slot reloads just that slot and shows a toast if there is no one
        // new.
        loadSlot(position, true);
    }

    /**刷新1v1入口*/
    public void refreshSlots() {
        loadSlots(false);
    }

    public void loadSlots(final boolean showToast) {
        // Asks for three actors and excludes the user ids that are already in slots.
        ArrayList<String> notIn = new ArrayList<>();
        for (Map.Entry<Integer, RoomNode> entry: slotUsers.entrySet()) {
            notIn.add(String.valueOf(entry.getValue().userId));
        }
        TaskRegistry.getInstance().submit(new SnsStringListRequest(context, 3, notIn, new ResultCallback<ActorListParser>() {
            @Override
            public void onResult(ActorListParser t) throws Exception {
                if (t.isSuccess()) {
                    ArrayList<RoomNode> actors = t.getActors();
                    if (!actors.isEmpty()) {
                        Iterator<RoomNode> iterator = actors.iterator();
                        while (iterator.hasNext()) {
                            RoomNode actor = iterator.next();
                            // Drops returned actors that are already in some slot, compared with
                            // RoomNode equality.
                            if (slotUsers.containsValue(actor)) {
                                iterator.remove();
                            }
                        }
                        // With three or more new actors, slots 0 to 2 are overwritten by the first
                        // three.
                        if (actors.size() >= 3) {
                            for (int i = 0; i < 3; i++) {
                                slotUsers.put(i, actors.get(i));
                            }
                        } else {
                            // With fewer, empty slots are filled first in ascending order, then
                            // occupied slots from the highest down. Example: slot 1 occupied gives
                            // i=2 [2], i=1 [2,1], i=0 [0,2,1], so two actors land in slots 0 and
                            // 2.
                            ArrayList<Integer> slotsFill = new ArrayList<>(3);
                            for (int i = 2; i >= 0; i--) {
                                if (slotUsers.containsKey(i)) {
                                    slotsFill.add(slotsFill.size(), i);
                                } else {
                                    slotsFill.add(0, i);
                                }
                            }
                            for (int i = 0; i < actors.size(); i++) {
                                Integer slot = slotsFill.remove(0);
                                slotUsers.put(slot, actors.get(i));
                            }
                        }
                        // A layout restarts only when its stream url has changed, so an unchanged
                        // actor keeps playing; a slot with no actor is reset.
                        for (int i = 0; i < 3; i++) {
                            One2OneLayout slotLayout = slotLayouts.get(i);
                            RoomNode actor = slotUsers.get(i);
                            if (slotUsers.get(i) != null) {
                                String cityName = actor.cityName;
                                String url = actor.liveStream;
                                if (slotLayout.isDifferentUrl(url)) {
                                    slotLayout.reset();
                                    slotLayout.setInfo(cityName);
                                    slotLayout.setUrlAndStart(url);
                                }
                            }  else {
                                slotLayout.reset();
                            }
                        }
                        // The new slot set is sent to the room server before updateListener hears
                        // of it.
                        syncRoomUsers();
                        if (updateListener != null) {
                            updateListener.onUpdated();
                        }
                    } else if (showToast) {
                        CommonUtil.showShortToastById(context, R.string.kk_one2one_no_more_data);
                    } else {
                        syncRoomUsers();
                    }
                }
            }
        }));
    }

    public void removeUser(Long userId) {
        // Clears the first slot whose user matches, resets its layout and loads a replacement.
        // Returning right after the removal stops the loop from continuing over a key set it has
        // just changed.
        for (Integer slot: slotUsers.keySet()) {
            if (slotUsers.get(slot).userId == userId) {
                slotUsers.remove(slot);
                slotLayouts.get(slot).reset();
                loadSlot(slot, false);
                return;
            }
        }
        ImLogger.warn("dev", "userId is not in list");
    }

    private void loadSlot(int slot, final boolean showToast) {
        // Asks for a single actor and excludes every user id already shown.
        ArrayList<String> notIn = new ArrayList<>();
        for (Map.Entry<Integer, RoomNode> entry: slotUsers.entrySet()) {
            notIn.add(String.valueOf(entry.getValue().userId));
        }
        final One2OneLayout slotLayout = slotLayouts.get(slot);
        final int finalSlot = slot;
        TaskRegistry.getInstance().submit(new SnsStringListRequest(context, 1, notIn, new ResultCallback<ActorListParser>() {
            @Override
            public void onResult(ActorListParser t) throws Exception {
                if (!t.getActors().isEmpty()) {
                    RoomNode actor = t.getActors().get(0);
                    // The actor is placed only if it is not already in a slot; otherwise the slot
                    // stays as it was.
                    if (!slotUsers.containsValue(actor)) {
                        slotLayout.reset();
                        slotLayout.setInfo(actor.cityName);
                        slotLayout.setUrlAndStart(actor.liveStream);
                        slotUsers.put(finalSlot, actor);
                        syncRoomUsers();
                    }
                } else if (showToast) {
                    CommonUtil.showShortToastById(context, R.string.kk_one2one_no_more_data);
                } else {
                    syncRoomUsers();
                }
            }
        }));
    }

    /**更新大厅直播数据*/
    public void syncRoomUsers() {
        // The ids follow HashMap iteration order, not slot order, and empty slots add nothing.
        List<Long> list = new ArrayList<>();
        for (Map.Entry<Integer, RoomNode> entry: slotUsers.entrySet()) {
            list.add(entry.getValue().userId);
        }
        PomeloMsgSender.sendRooms(list);
    }

    /**
     * Each layout's argument index becomes its slot position. A tap reports slotUsers.get(slot),
     * which is null for an empty slot. The manager is returned so calls can be chained.
     */
    public One2OneSlotManager bindLayouts(final One2OneLayout... layouts) {
        for (int i = 0; i < layouts.length; i++) {
            layouts[i].setPosition(i);
            layouts[i].setRefreshClickListener(this);
            slotLayouts.add(layouts[i]);
            final int finalSlot = i;
            layouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onSlotClick(slotUsers.get(finalSlot), layouts[finalSlot]);
                    }
                }
            });
        }
        return this;
    }

    public void setClickListener(SlotClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onRefreshClick() {
        refreshSlots();
    }

    public void pauseSlots() {
        stopSlots();
    }

    public void onRefreshAll() {
        refreshSlots();
    }

    public void stopSlots() {
        stopRefreshTimer(false);
    }

    private void stopRefreshTimer(boolean force) {
        // Acts when the manager is active or when forced. It cancels the timer, resets every
        // layout and clears slotUsers, so the next fill starts from empty slots.
        if (isActive | force) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
            for (int i = 0; i < slotLayouts.size(); i++) {
                slotLayouts.get(i).reset();
            }
            slotUsers.clear();
        }
    }

    public void resumeSlots() {
        startSlots(false);
    }

    private void startSlots(boolean force) {
        // Restarts the timer, then reloads all three slots.
        if (isActive | force) {
            startRefreshTimer();
            onRefreshAll();
        }
    }

    public void setActive(boolean active) {
        // isActive is assigned only after start or stop has run, so both are forced past the old
        // value. Calling with the current state does nothing.
        if (isActive != active) {
            // 从非激活状态转化为激活状态，需要重新刷新一下三个分区
            if (!isActive && active) {
                startSlots(true);
            } // 从激活状态转化为非激活状态，需要关闭刷新
            if (isActive && !active) {
                stopRefreshTimer(true);
            }

            isActive = active;
        }
    }

    /**
     * Starts as true, so pause and resume take effect until setActive(false) is called.
     */
    boolean isActive = true;

    public interface SlotClickListener {
        void onSlotClick(RoomNode node, View view);
    }

    public interface UpdateListener {
        void onUpdated();
    }
}
