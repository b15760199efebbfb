/*
 * Drives the repeating animation of gift tasks in the stock gift category. start() reads the
 * category from GiftManager and starts each GiftTask that still has plays and runs left and is
 * repeatable. It then schedules a java.util.Timer task that ticks those same tasks every 500 ms
 * and then calls the optional GiftTickListener. Progress steps from a started task reach
 * giftListener, which turns the buy amount into title text for the room view. stop() cancels the
 * timer and stops the tasks; release() also drops the tick callback and the listeners set on the
 * tasks.
 */
package com.galmeto.meshow.room;

import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GiftAnimController {
    /**
     * stop() discards this task and the timer below, because a cancelled TimerTask or Timer cannot
     * be scheduled again; the next start() builds fresh ones.
     */
    private TimerTask animTask;
    private Timer timer;
    /**
     * Set on each start() from GiftManager; until then it is null, and every loop in this class
     * treats null as having no gifts.
     */
    private GiftCategory giftManager;
    /**
     * Stops a second start() from scheduling the task again while the timer already runs; only
     * stop() clears it.
     */
    private boolean scheduled = false;
    private GiftTickListener callback;
    private RoomEventListener roomView;
    public GiftAnimController(RoomEventListener roomView) {
        this.roomView = roomView;
    }

    public void setCallback(GiftTickListener callback) {
        this.callback = callback;
    }

    /**
     * Builds the periodic task only when none exists. It runs on the Timer's own background
     * thread, so task ticks and onTick() happen off the thread that called start().
     */
    private void initTask() {
        if (animTask == null) {
            animTask = new TimerTask() {
                @Override
                public void run() {
                    ArrayList<Gift> tasks = giftManager.getGifts();
                    GiftTask task;
                    if (null != tasks && tasks.size() > 0) {
                        for (int j = 0; j < tasks.size(); j++) {
                            if (tasks.get(j) instanceof GiftTask) {
                                task = (GiftTask) tasks.get(j);
                                // A task is ticked only with plays left, runs left and the
                                // repeatable flag set; the same three tests pick tasks in
                                // hasAnimatingGift() and setGiftsAnimating(true).
                                if (task != null && task.getPlayedCount() < task.getMaxCount() && task.getCount() < task.getMaxRuns() && task.isRepeatable()) {
                                    task.tick();
                                }
                            }
                        }
                    }
                    // Copying the field once means the null check and the call see the same
                    // listener, even if release() clears the field meanwhile.
                    GiftTickListener tickListener = callback;
                    if (null != tickListener) {
                        tickListener.onTick();
                    }
                }

            };
        }
    }

    /**
     * Does nothing while gift animation is disabled in AppSettings. If no task is eligible, it
     * tears everything down with stop() and returns before any scheduling; otherwise the first
     * call after a stop() runs the task at once and then every 500 ms.
     */
    public void start() {
        if(AppSettings.getInstance().isGiftAnimDisabled()) {
            return;
        }
        giftManager = GiftManager.getInstance().getStockCategory();
        if (hasAnimatingGift()) {
            setGiftsAnimating(true);
        } else {
            stop();
            return;
        }
        if (!scheduled && giftManager != null) {
            scheduled = true;
            if (timer == null) {
                timer = new Timer();
            }
            initTask();
            if (timer != null && animTask != null) {
                timer.scheduleAtFixedRate(animTask, 0, 500);
            }
        }
    }

    /**
     * Every GiftTask in the category is stopped, eligible or not; the timer and task are
     * null-checked, so this also works when nothing was started.
     */
    public void stop() {
        scheduled = false;
        setGiftsAnimating(false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (animTask != null) {
            animTask.cancel();
            animTask = null;
        }
    }

    /**
     * Returns true at the first eligible task; returns false when the category is null or empty or
     * no GiftTask passes the three tests.
     */
    public boolean hasAnimatingGift() {
        boolean hasAnimating = false;
        if (giftManager == null) {
        } else {
            ArrayList<Gift> gifts = giftManager.getGifts();
            GiftTask task;
            if (null == gifts || gifts.size() == 0) {
            } else {

                for (int i = 0; i < gifts.size(); i++) {
                    if (gifts.get(i) instanceof GiftTask) {
                        task = (GiftTask) gifts.get(i);
                        if (task != null && task.getPlayedCount() < task.getMaxCount() && task.getCount() < task.getMaxRuns() && task.isRepeatable()) {
                            return true;
                        }
                    }
                }
            }
        }
        return hasAnimating;
    }

    /**
     * With true, attaches giftListener and starts only eligible tasks; with false, stops every
     * GiftTask whatever its counts.
     */
    private void setGiftsAnimating(boolean animating) {
        if (giftManager == null) {
        } else {
            ArrayList<Gift> gifts = giftManager.getGifts();
            GiftTask task;
            if (null == gifts || gifts.size() == 0) {
            } else {

                for (int i = 0; i < gifts.size(); i++) {
                    if (gifts.get(i) instanceof GiftTask) {
                        task = (GiftTask) gifts.get(i);
                        if (task != null) {
                            if (animating) {
                                if (task.getPlayedCount() < task.getMaxCount() && task.getCount() < task.getMaxRuns() && task.isRepeatable()) {
                                    task.setListener(giftListener);
                                    task.start();
                                }
                            } else {
                                task.stop();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * After stop(), it clears the tick callback and detaches the listener from every GiftTask, so
     * no task calls back into giftListener and roomView later.
     */
    public void release() {
        stop();
        if(null != callback) {
            callback = null;
        }
        if (giftManager == null) {
        } else {
            ArrayList<Gift> gifts = giftManager.getGifts();
            GiftTask task;
            if (null == gifts || gifts.size() == 0) {
            } else {
                for (int i = 0; i < gifts.size(); i++) {
                    if (gifts.get(i) instanceof GiftTask) {
                        task = (GiftTask) gifts.get(i);
                        task.setListener(null);
                    }
                }
            }
        }
    }

    /**
     * Each progress step's buy amount is turned into text with MessageJson.requestGiftDetail and
     * passed to the room view as the new title.
     */
    private GiftTask.ProgressListener giftListener = new GiftTask.ProgressListener() {
        @Override
        public void onStep(int buyAmount) {
            String text = MessageJson.requestGiftDetail(buyAmount);
            roomView.onTitleChanged(text);
        }
    };

    public interface GiftTickListener {
        void onTick();
    }

}
