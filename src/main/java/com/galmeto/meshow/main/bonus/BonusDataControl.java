/*
 * Keeps the floating bonus items a screen shows, at most 12 at once, and claims them through
 * server requests. Daily, non-daily and share items wait in three queues, while displayedBonuses
 * holds what is on screen. Each claim method submits a request through TaskRegistry. When a
 * listener is set, a successful claim removes the item, may refill free slots from the queues, and
 * asks for the countdown value; every change is reported through the single BonusDataListener.
 * checkSharBonusState polls a share bonus's state, retrying on this object's Handler, and claims
 * it once ready. clearBonuses and onOverdue stop daily countdowns and empty every list.
 */
package com.galmeto.meshow.main.bonus;

import android.content.Context;
import android.os.Handler;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.callback.SeasonTask;
import com.galmeto.kkcommon.parser.BountyStatsParser;
import com.galmeto.kkcommon.struct.GroupMember;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.http.GetLiveRankReq;
import com.galmeto.meshow.http.GetRoomInfoReq;
import com.galmeto.meshow.http.GetRecordListReq;
import com.galmeto.meshow.http.MeshowRequest;
import com.galmeto.meshow.http.parser.AmountRemainingParser;
import com.galmeto.meshow.http.parser.AmountParser;
import com.galmeto.meshow.http.parser.StateParser;
import com.galmeto.meshow.http.parser.TagCodeParser;
import com.galmeto.meshow.struct.ActivityItem;
import com.galmeto.meshow.struct.BaseTask;
import com.galmeto.meshow.struct.DailyBonus;
import com.galmeto.meshow.struct.MessageItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BonusDataControl {
    /**
     * Daily items waiting for a slot; takeDailyBonuses sorts this list by DailyBonus's natural
     * order before taking from the front.
     */
    private final List<DailyBonus> dailyBonuses = new ArrayList<>();
    private final List<ActivityItem> nonDailyBonuses = new ArrayList<>();
    private final List<MessageItem> sharBonuses = new ArrayList<>();
    /**
     * Items currently on screen, mixed across the three kinds; its size against 12 decides how
     * many queued items may be shown.
     */
    private final List<BaseTask> displayedBonuses = new ArrayList<>();
    private TimerTask refreshTask;
    private Timer refreshTimer;
    private int refreshIntervalMs = 15000;
    private BonusDataListener listener;
    private Context context;
    private Handler handler;
    private boolean running = false;
    private ArrayList<GroupMember> bonusList;
    private int shareRefreshTimes = 0;
    int pendingCount = 0;

    public interface BonusDataListener {
        void onCountdown(long time);
        void onBonusesAdded(List<? extends BaseTask> bonusList);  //新增悬浮框
        void onBonusRemoved(BaseTask bonusItem);  //删除悬浮框
        void onLimitReached();  //达到奖励限制
        void onBonusFailed(BaseTask bonusItem); // 领取悬浮框失败
        void onDailyBonusClaimed(long bonusAmount,DailyBonus bonusItem); // 领取日常悬浮框
        void onNonDailyBonusClaimed(ActivityItem bonusItem); // 领取非日常悬浮框
        void onSharBonusClaimed(long bonusAmount,MessageItem messageItem); // 领取分享悬浮框
        void onOverdue(); // 超期
    }

    /**
     * Every success path in the claim callbacks runs only when a listener is set, so without one a
     * successful claim leaves the lists and countdowns untouched.
     */
    public void setListener(BonusDataListener listener) {
        this.listener = listener;
    }

    public BonusDataControl(Context context) {
        this.context = context;
        // new Handler() binds to the Looper of the constructing thread, so the share-state retries
        // posted in checkSharBonusState run on that thread; the constructor needs a thread with a
        // Looper.
        handler = new Handler();
    }

    public void reset() {
    }

    public ArrayList<GroupMember> getBonusList() {
        return bonusList;
    }

    // 最多同时显示12个悬浮框
    private int getAvailableSlots() {
        // Reaches 0 with 12 items shown; the take methods then still return a non-null empty list
        // when their queue has items.
        return 12 - displayedBonuses.size();
    }

    /**
     * Removes and returns up to count items from the front of the queue, in queue order, and
     * returns null rather than an empty list when the queue is empty. Example: 5 queued, count 3
     * gives the first 3 and leaves 2.
     */
    private List<ActivityItem> takeNonDailyBonuses(int count) {
        List<ActivityItem> result = null;
        if (nonDailyBonuses.size() == 0) {
            return result;
        }
        result = new ArrayList<>();
        if (count >= nonDailyBonuses.size()) {
            result.addAll(nonDailyBonuses);
            nonDailyBonuses.clear();
        } else {
            for (int i = 0; i < count; i++) {
                result.add(nonDailyBonuses.remove(0));
            }
        }

        return result;
    }

    /**
     * Same contract as takeNonDailyBonuses: null on an empty queue, otherwise up to count items
     * from the front, removed from the queue.
     */
    public List<MessageItem> takeSharBonuses(int count) {
        List<MessageItem> result = null;
        if (sharBonuses.size() == 0) {
            return result;
        }
        result = new ArrayList<>();
        if (count > sharBonuses.size()) {
            result.addAll(sharBonuses);
            sharBonuses.clear();
        } else {
            for (int i = 0; i < count; i++) {
                result.add(sharBonuses.remove(0));
            }
        }
        return result;
    }

    /**
     * Same contract as the other take methods, but the queue is sorted before taking.
     */
    public List<DailyBonus> takeDailyBonuses(int count) {
        List<DailyBonus> result = null;
        if (dailyBonuses.size() == 0) {
            return result;
        }
        // Sorting reorders the whole queue, including items added since the last take, so the
        // lowest-ordered by DailyBonus.compareTo are taken first.
        Collections.sort(dailyBonuses);
        result = new ArrayList<>();
        if (count > dailyBonuses.size()) {
            result.addAll(dailyBonuses);
            dailyBonuses.clear();
        } else {
            for (int i = 0; i < count; i++) {
                result.add(dailyBonuses.remove(0));
            }
        }
        return result;
    }


    public void openDailyBonus(final DailyBonus bonus) {
        if(bonus==null){
            return;
        }
        // Claims one daily bonus by its level and date; every state change happens in the
        // callback.
        TaskRegistry.getInstance().submit(new GetLiveRankReq(context, bonus.level, bonus.currentDate, new ResultCallback<AmountRemainingParser>() {
            @Override
            public void onResult(AmountRemainingParser resultCode) throws Exception {
                if (resultCode.isSuccess()) {
                    if (listener != null) {
                        listener.onDailyBonusClaimed(resultCode.getAmount(), bonus);
                        // Removal comes before the refill below so the freed slot is counted by
                        // getAvailableSlots.
                        displayedBonuses.remove(bonus);
                        bonus.stopCountdown();
                        listener.onBonusRemoved(bonus);
                        DebugLog.info("BonusDataControl","领取日常成功 level = "+bonus.level);
                        long remainingTime = resultCode.getRemainingTime();
                        DailyBonus nextNormalBonus = null;
                        //添加下次的悬浮框
                        if (remainingTime >= 0) {
                            // A negative remaining time creates no next daily bonus and shows no
                            // queued item this round; only refreshCountdown follows.
                            nextNormalBonus = bonus.copyWithTime(remainingTime);
                            if (nextNormalBonus != null) {
                                // The next daily bonus is added to the queue here. Below, it is
                                // either taken back out by takeDailyBonuses or left queued.
                                dailyBonuses.add(nextNormalBonus);
                                // Only a copy that reports it is counting down gets its countdown
                                // started, and it runs while still queued.
                                if(nextNormalBonus.isCountingDown()){
                                    nextNormalBonus.startCountdown();
                                }
                            }
                            int availableSlots = getAvailableSlots();
                            List<ActivityItem> addNonDailyBonusList = takeNonDailyBonuses(availableSlots);
                            // Both takes use the same slot count, so together they may hold more
                            // than fits. Example: 3 free slots, 2 non-daily and 4 share items
                            // queued gives 2 and 3 taken.
                            List<MessageItem> addSharBonuses = takeSharBonuses(availableSlots);

                            if (addNonDailyBonusList != null || addSharBonuses != null) {
                                if (addNonDailyBonusList != null) {
                                    displayedBonuses.addAll(addNonDailyBonusList);
                                    listener.onBonusesAdded(addNonDailyBonusList);
                                    // Share items taken above are pushed back into the queue,
                                    // then only as many as still fit are taken again.
                                    if (addSharBonuses != null) {
                                        // addAll appends the taken share items after those still
                                        // queued, and the retake below starts from the front of
                                        // the queue.
                                        sharBonuses.addAll(addSharBonuses);
                                    }
                                    // Slots are counted again after the non-daily items were
                                    // added; with none left, all share items stay queued.
                                    if(getAvailableSlots()>0) {
                                        List<MessageItem> newSharBonuses = takeSharBonuses(getAvailableSlots());
                                        if (newSharBonuses != null) {
                                            displayedBonuses.addAll(newSharBonuses);
                                            listener.onBonusesAdded(newSharBonuses);
                                        }
                                    }
                                } else if (addSharBonuses != null) {
                                    displayedBonuses.addAll(addSharBonuses);
                                    listener.onBonusesAdded(addSharBonuses);
                                }
                                if (nextNormalBonus != null) {
                                    // With no free slots the next daily bonus stays queued once.
                                    if(getAvailableSlots()==0){
                                        // nextNormalBonus was already queued above, so this check
                                        // keeps it from being queued twice.
                                        if (!dailyBonuses.contains(nextNormalBonus)) {
                                            dailyBonuses.add(nextNormalBonus);
                                        }
                                    }else {
                                        // takeDailyBonuses sorts first, so the new daily bonus is
                                        // shown only if it sorts within the free slots.
                                        List<DailyBonus> addDailyBonusList = takeDailyBonuses(getAvailableSlots());
                                        if (addDailyBonusList != null) {
                                            displayedBonuses.addAll(addDailyBonusList);
                                            listener.onBonusesAdded(addDailyBonusList);
                                        }
                                    }
                                }
                            } else if (nextNormalBonus != null) {
                                // Neither non-daily nor share items were waiting, so all free
                                // slots go to daily items.
                                List<DailyBonus> addDailyBonusList = takeDailyBonuses(getAvailableSlots());
                                if (addDailyBonusList != null) {
                                    displayedBonuses.addAll(addDailyBonusList);
                                    listener.onBonusesAdded(addDailyBonusList);
                                }
                            }
                        }
                        // Requested only after the refill, and only on the listener-set success
                        // path.
                        refreshCountdown();
                    }
                } else {
                    // One failure code clears every bonus through onOverdue and shows the overdue
                    // toast, another reports onLimitReached and records a stat page, and the rest
                    // are only logged; onBonusFailed follows in all three cases.
                    long rc = resultCode.getCode();
                    if (rc == 5205020502L) {
                        // onOverdue notifies the listener and empties all queues before
                        // onBonusFailed below is called.
                        onOverdue();
                        CommonUtil.showToastSafely(context.getString(R.string.kk_bonus_overdue));

                    } else if (rc == 5205020503L) {
                        if (listener != null) {
                            listener.onLimitReached();
                        }
                        StatRemark.insertPage(context, "602", "60206");
                    } else {
                        DebugLog.warn("BonusDataControl", "open daily fail rc => " + rc);
                    }
                    if (listener != null) {
                        listener.onBonusFailed(bonus);
                    }
                }

            }
        }));
    }

    public void refreshSharBonusState(){
        DebugLog.verbose("devlog", "refreshSharBonusState");
        // The share item waiting for a state check is kept as an application-wide attribute;
        // nothing happens when it is absent.
        MessageItem messageItem = (MessageItem)KKCommonApplication.getInstance().getAttribute("shar_bonus");
        if(messageItem != null) {
            // Resetting the counter gives each refresh its own attempts; calling
            // checkSharBonusState directly continues the current count.
            shareRefreshTimes = 0;
            checkSharBonusState(messageItem);
        }
    }

    public void checkSharBonusState(final MessageItem messageItem){//查询奖励状态
        if(messageItem  == null){
            return;
        }
        // Counts attempts: after refreshSharBonusState the first call makes it 1, and a pending
        // state seen at 5 stops the retries, so at most five requests are sent.
        shareRefreshTimes++;
        DebugLog.verbose("devlog", "getSharBonusState---refreshSharBonusTimes = " + shareRefreshTimes);
        TaskRegistry.getInstance().submit(new GetRecordListReq(context, messageItem.position, messageItem.content, new ResultCallback<StateParser>() {
            @Override
            public void onResult(StateParser s) throws Exception {
                if(s.isSuccess()) {
                    DebugLog.verbose("devlog", "getSharBonusState---p.state = " + s.state);
                    if(s.state == 2){//可以领取
                        // The bonus is claimed through openSharBonus and the attribute dropped so
                        // later refreshes ignore it.
                        openSharBonus(messageItem);
                        KKCommonApplication.getInstance().removeAttribute("shar_bonus");
                    }else if(s.state == 0){//未发放，最多重试5次
                        if(shareRefreshTimes < 5) {
                            // The retry posts to the Handler and returns early, so the attribute
                            // stays set while retries are pending. Example: a pending state at
                            // attempts 1 to 4 schedules retries one second apart.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkSharBonusState(messageItem);
                                }
                            }, 1000);
                            return;
                        }else {
                            KKCommonApplication.getInstance().removeAttribute("shar_bonus");
                        }
                    }
                }
                // Reached on a failed request, on any other state and after a claim, so every path
                // except a retry ends the check.
                KKCommonApplication.getInstance().removeAttribute("shar_bonus");//删除此标识
            }
        }));
    }

    //领取分享悬浮框
    public void openSharBonus(final MessageItem messageItem) {
        if(messageItem  == null){
            return;
        }
        DebugLog.verbose("devlog", "openShar");
        // Claims a share bonus by its position and content; only success and one limit code are
        // handled, and other failures send no onBonusFailed.
        TaskRegistry.getInstance().submit(new MeshowRequest(context, messageItem.position, messageItem.content, new ResultCallback<AmountParser>() {
            @Override
            public void onResult(AmountParser p) throws Exception {
                if(p.isSuccess()) {
                    DebugLog.verbose("devlog", "openShar---success");
                    if(listener != null) {
                        listener.onSharBonusClaimed(p.amount,messageItem);
                        displayedBonuses.remove(messageItem);
                        listener.onBonusRemoved(messageItem);
                        // Refill order after a share claim: non-daily first, then share, then
                        // daily, each from the slots still free. Example: 1 free slot and a queued
                        // non-daily item leaves share and daily items queued.
                        int availableSlots = getAvailableSlots();
                        //添加非日常
                        List<ActivityItem> addNonDailyBonusList = takeNonDailyBonuses(availableSlots);
                        if (addNonDailyBonusList != null) {
                            displayedBonuses.addAll(addNonDailyBonusList);
                            listener.onBonusesAdded(addNonDailyBonusList);
                        }

                        //添加分享奖励
                        availableSlots = getAvailableSlots();
                        List<MessageItem> addSharBonuses = null;
                        // availableSlots is recomputed only when share items were added; otherwise
                        // nothing changed and the earlier value still holds.
                        if (availableSlots > 0) {
                            addSharBonuses = takeSharBonuses(availableSlots);
                            if (addSharBonuses != null) {
                                displayedBonuses.addAll(addSharBonuses);
                                listener.onBonusesAdded(addSharBonuses);
                                availableSlots = getAvailableSlots();
                            }
                        }
                        //加入日常奖励
                        if (availableSlots > 0) {
                            List<DailyBonus> addDailyBonusList = takeDailyBonuses(availableSlots);
                            if (addDailyBonusList != null) {
                                displayedBonuses.addAll(addDailyBonusList);
                                listener.onBonusesAdded(addDailyBonusList);
                            }
                        }
                        refreshCountdown();
                    }
                } else if(p.getCode() == 5205021005L){//超过分享奖励限制值了
                    DebugLog.verbose("devlog", "openShar---HTTP_SHAR_BONUS_REWARD_LIMIT");
                    if(listener != null) {
                        listener.onLimitReached();
                    }
                }
            }
        }));
    }

    //领取非日常悬浮框
    public void openNonDailyBonus(final ActivityItem activityItem) {
        if(activityItem  == null){
            return;
        }
        // Claims a non-daily item by its position; any failure reports onBonusFailed without
        // checking the code.
        TaskRegistry.getInstance().submit(new GetRoomInfoReq(context,activityItem.position,new ResultCallback<TagCodeParser>() {
            @Override
            public void onResult(TagCodeParser resultCode) throws Exception {
                if(resultCode.isSuccess()) {
                    if(listener != null) {
                        DebugLog.info("BonusDataControl","领取非日常成功 id = "+activityItem.position);
                        listener.onNonDailyBonusClaimed(activityItem);
                        displayedBonuses.remove(activityItem);
                        listener.onBonusRemoved(activityItem);
                        int availableSlots = getAvailableSlots();
                        //添加非日常
                        List<ActivityItem> addNonDailyBonusList = takeNonDailyBonuses(availableSlots);
                        if (addNonDailyBonusList != null) {
                            displayedBonuses.addAll(addNonDailyBonusList);
                            listener.onBonusesAdded(addNonDailyBonusList);
                        }
                        availableSlots = getAvailableSlots();
                        //添加分享奖励
                        List<MessageItem> addSharBonuses = null;
                        // Share and then daily items are considered only while a slot is still
                        // free after the non-daily refill.
                        if (availableSlots > 0) {
                            addSharBonuses = takeSharBonuses(availableSlots);
                            if (addSharBonuses != null) {
                                displayedBonuses.addAll(addSharBonuses);
                                listener.onBonusesAdded(addSharBonuses);
                                availableSlots = getAvailableSlots();
                            }
                            //加入日常奖励
                            if (availableSlots > 0) {
                                List<DailyBonus> addDailyBonusList = takeDailyBonuses(availableSlots);
                                if (addDailyBonusList != null) {
                                    displayedBonuses.addAll(addDailyBonusList);
                                    listener.onBonusesAdded(addDailyBonusList);
                                }
                            }
                        }

                        refreshCountdown();
                    }
                } else {
                    if(listener != null) {
                        listener.onBonusFailed(activityItem);
                    }
                }
            }
        }));
    }


    /**
     * Asks the server for the bounty stats and passes the bounty amount (in cents, carried in
     * startTime) to the listener's onCountdown. A failed request or missing stats is ignored.
     */
    private void refreshCountdown() {
        // Runs after each successful claim, once the refill is done.
        TaskRegistry.getInstance().submit(new SeasonTask(context,new ResultCallback<BountyStatsParser>() {
            @Override
            public void onResult(BountyStatsParser parser) throws Exception {
                if(parser.isSuccess()) {
                    if(parser.bountyStats != null) {
                        if (listener != null) {
                            listener.onCountdown(parser.bountyStats.startTime);
                        }
                    }
                }
            }
        }));
    }

    public void clearBonuses() {
        // Countdowns of both shown and queued daily items are stopped before the lists are
        // emptied, since cleared items can no longer be reached to stop later.
        for (BaseTask bonusItem : displayedBonuses) {
            if(bonusItem instanceof DailyBonus) {
                DailyBonus normalItem = (DailyBonus) bonusItem;
                normalItem.stopCountdown();
            }
        }
        for (DailyBonus normalItem : dailyBonuses) {
            normalItem.stopCountdown();
        }
        displayedBonuses.clear();
        dailyBonuses.clear();
        nonDailyBonuses.clear();
        sharBonuses.clear();
        // Null checks cover a timer or task that was never set.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }

    //过期
    public void onOverdue(){
        // Notifies the listener first, then drops every bonus and countdown; openDailyBonus calls
        // this for the overdue result code.
        DebugLog.warn("BonusDataControl","onOverdue");
        if(listener!=null){
            listener.onOverdue();
        }
        clearBonuses();
        reset();
    }
}
