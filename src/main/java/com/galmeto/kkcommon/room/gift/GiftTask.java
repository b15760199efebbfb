/*
 * Extends Gift with a timed, repeatable countdown. start records the start time, and each tick
 * turns elapsed whole seconds into a percentage of duration. When that reaches 100, tick stops the
 * task and reports the gift id to the ProgressListener. tick does nothing unless the task is
 * running, repeatable and below both its played-count and run-count limits. copyFrom merges in
 * another task's fields, and getRemainingSeconds works from the time of the last tick.
 */
package com.galmeto.kkcommon.room.gift;

import android.text.TextUtils;

public class GiftTask extends Gift {
    public interface ProgressListener {
        void onStep(int id);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name) {
        this.name2 = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxRuns() {
        return maxRuns;
    }

    public void setMaxRuns(int maxRuns) {
        this.maxRuns = maxRuns;
    }

    public int getPlayedCount() {
        return playedCount;
    }

    public void setPlayedCount(int playedCount) {
        this.playedCount = playedCount;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public void setRepeatable(boolean repeatable) {
        this.repeatable = repeatable;
    }

    public float getProgress() {
        return progress;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return super.toString() + " , count = " + count;
    }

    /**
     * Does nothing if already running, so repeated calls keep the first start time.
     */
    public void start() {
        if (!running) {
            running = true;
            startedAt = System.currentTimeMillis();
            progress = 0;
        }
    }

    /**
     * Clears the start time and progress; currentTime keeps the last tick's value.
     */
    public void stop() {
        running = false;
        startedAt = 0;
        progress = 0;
    }

    public void tick() {
        if (!running || playedCount >= maxCount || count >= maxRuns || !repeatable) {
            return;
        }

        currentTime = System.currentTimeMillis();

        // Phase TOP_PHASE restarts the clock and progress from zero and sets phase back to 0, so
        // the restart happens once each time the phase is set.
        if (phase == TOP_PHASE) {
            startedAt = System.currentTimeMillis();
            progress = 0;
            phase = 0;
        }

        // Elapsed milliseconds are divided by 1000 in integer math first, so progress moves in
        // whole-second steps. Example: with duration 20 and 9.5 s elapsed, 9 whole seconds times
        // 5.0 gives 45 percent.
        progress = (100.0f / duration) * ((currentTime - startedAt) / 1000);
        if (progress >= 100.0f) {
            stop();
            if (listener != null) {
                listener.onStep(getId());
            }
        }
    }

    /**
     * Uses currentTime from the last tick, not the clock, so the value only changes when tick
     * runs, and it is clamped at 0. Example: with duration 20 and the last tick 9.5 s after start,
     * it returns 20 - 9 = 11. After stop sets startedAt to 0, a task that has ticked reports 0.
     */
    public long getRemainingSeconds() {
        long remaining = duration - (currentTime - startedAt) / 1000;
        return remaining <= 0 ? 0 : remaining;
    }

    /**
     * A repeatable task only takes data from another repeatable task, while a non-repeatable one
     * takes data from any task. name2 is kept when the source's is empty. Running state, progress,
     * timing, lastUpdate and the listener are left as they are.
     */
    public void copyFrom(GiftTask task) {
        if (task != null && (!repeatable || task.isRepeatable())) {
            super.copyFrom(task);
            count = task.getCount();
            total = task.getTotal();
            if (!TextUtils.isEmpty(task.getName2())) {
                name2 = task.getName2();
            }
            unit = task.getUnit();
            desc = task.getDesc();
            duration = task.getDuration();
            maxCount = task.getMaxCount();
            maxRuns = task.getMaxRuns();
            playedCount = task.getPlayedCount();
            phase = task.getPhase();
            repeatable = task.isRepeatable();
            key = task.getKey();
        }
    }

    private long count;
    private long total;
    private String name2;
    private String unit;
    private String desc;
    private long duration;
    private int maxCount;
    private int maxRuns;
    private int playedCount;
    private int phase;
    /**
     * Defaults to false, so tick does nothing until setRepeatable(true) is called.
     */
    private boolean repeatable = false;
    private float progress;
    private boolean running = false;
    private long lastUpdate;
    private ProgressListener listener;
    private long currentTime = 0;
    private long startedAt = 0;
    private String key;

    private static final int TOP_PHASE = 1;
}
