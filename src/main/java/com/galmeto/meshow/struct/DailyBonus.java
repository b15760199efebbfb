/*
 * Holds one daily bonus task from the server and can run its countdown locally. startCountdown
 * wraps a linear ValueAnimator in an inner timer that counts time down to 0, writes each value
 * back into this object's time field and sets state to 2 at zero. setListener attaches only to a
 * timer that already exists, so it must follow startCountdown. getBonusRatio folds state and time
 * into one number that compareTo sorts in descending order.
 */
package com.galmeto.meshow.struct;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.animation.LinearInterpolator;

/**
 * 每日福利项
 */
public class DailyBonus extends BaseTask implements Cloneable, Comparable {
    /**
     * 如果任务倒计时有值，那么就使用定时器进行倒计时
     */
    private CountdownTimer countdownTimer;

    /**
     * 等级
     */
    public int level;
    /**
     * 任务奖励的硬币的最大值
     */
    public int maxPrice;
    /**
     * 福利名字
     */
    public String name;
    /**
     * 当前直播等级
     */
    public int currentLevel;
    /**
     * 任务解锁的直播等级
     */
    public int unlockLevel;
    /**
     * 当前邀请个数
     */
    public int currentInvite;
    /**
     * 任务解锁所需邀请个数
     */
    public int unlockInvite;
    /**
     * 0：已解锁
     * 1：倒计时中
     * 2：已完成
     */
    public int state;
    /**
     * 任务完成倒计时/秒
     */
    public long time;
    /**
     * 服务器接口提供的当前日期
     */
    public String currentDate;

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    public boolean isUnlocked() {
        return state == 0;
    }

    /**
     * A task in state 1 whose time has reached 0 counts as finished even before the timer has set
     * state to 2.
     */
    public boolean isFinished() {
        return state == 2 || (state == 1 && (time == 0));
    }

    public boolean isCountingDown() {
        return time > 0 && state == 1;
    }

    /**
     * Unlocked tasks give -level and finished tasks give level. Counting tasks give the share of a
     * day already gone, e.g. time 43200 gives 1 - 43200/86400 = 0.5, and a countdown longer than
     * 86400 seconds gives a negative value. Any other state gives 0.
     */
    public float getBonusRatio() {
        float ratio = 0;
        if (isUnlocked()) {
            ratio = -level;
        } else if (isFinished()) {
            ratio = level;
        } else if (isCountingDown()) {
            ratio = 1F - (time / (60 * 60 * 24F));
        }
        return ratio;
    }

    /**
     * 按照getBonusRatio降序排序
     *
     * @param o object
     * @return int
     */
    @Override
    public int compareTo(@NonNull Object o) {
        // The cast runs before the identity check, so comparing with an object that is not a
        // DailyBonus throws ClassCastException.
        DailyBonus task = (DailyBonus) o;
        if (this == o) {
            return 0;
        } else if (getBonusRatio() == task.getBonusRatio()) {
            return 0;
        } else {
            // A larger ratio returns -1 and sorts first, e.g. a task with ratio 3 goes ahead of
            // one with ratio 0.5.
            return getBonusRatio() > task.getBonusRatio() ? -1 : 1;
        }
    }

    /**
     * Shallow copy; countdownTimer is shared until the copy's reference is cleared.
     */
    @Override
    protected Object clone() {
        DailyBonus clone = null;
        try {
            clone = (DailyBonus) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public String toString() {
        return "DailyBonus{" +
                "level=" + level +
                ", maxPrice=" + maxPrice +
                ", name='" + name + '\'' +
                ", currentLevel=" + currentLevel +
                ", unlockLevel=" + unlockLevel +
                ", currentInvite=" + currentInvite +
                ", unlockInvite=" + unlockInvite +
                ", state=" + state +
                ", time=" + time +
                ", currentDate='" + currentDate + '\'' +
                '}';
    }

    /**
     * 创建一个带有倒计时的新实例
     *
     * @return DailyBonus
     */
    public DailyBonus copyWithTime(long time) {
        // Returns null when time is not positive, so callers must handle a null result.
        DailyBonus task = null;
        if (time > 0) {
            task = (DailyBonus) this.clone();
            if (task != null) {
                task.state = 1;
                task.time = time;
                // Dropping the shared reference keeps the copy from cancelling the original's
                // timer or listening on it; the copy needs its own startCountdown call.
                task.countdownTimer = null;
            }
        }
        return task;
    }

    /**
     * 开始倒计时
     */
    public void startCountdown() {
        if (time > 0) {
            // Cancelling the old timer first stops two animators from writing time at once. cancel
            // also drops the old listener, so setListener has to be called again.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            countdownTimer = new CountdownTimer(time);
            countdownTimer.start();
        }
    }

    /**
     * Has no effect before startCountdown, because there is no timer to attach to yet.
     */
    public void setListener(CountdownListener listener) {
        if (countdownTimer != null) {
            countdownTimer.setListener(listener);
        }
    }

    /**
     * 停止倒计时
     */
    public void stopCountdown() {
        // The timer reference goes back to null here, so a later setListener does nothing until
        // startCountdown runs again.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }

    /**
     * Unlike stopCountdown, this keeps the animator running, so time and state keep updating while
     * no listener is notified.
     */
    public void detachListener() {
        if (countdownTimer != null) {
            countdownTimer.clearListener();
        }
    }

    private class CountdownTimer {
        private ValueAnimator animator;
        private CountdownListener listener;
        /**
         * Last value seen. It limits callbacks to one per distinct second value, because the
         * animator updates many times per second.
         */
        private long lastValue = -1;

        public CountdownTimer(long time) {
            // Counts from time down to 0 over time*1000 ms, so with the linear interpolator the
            // value drops by one per second; e.g. 90 runs to 0 over 90000 ms.
            animator = ValueAnimator.ofInt((int) time, 0);
            animator.setDuration(time * 1000);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    DailyBonus.this.time = value;
                    if (value == 0) {
                        DailyBonus.this.state = 2;
                    }
                    if (listener != null && lastValue != value) {
                        // onFinish fires once, and the listener is then cleared, so later frames
                        // at 0 notify nobody.
                        if (value == 0) {
                            listener.onFinish();
                            clearListener();
                            lastValue = -1;
                        } else {
                            listener.onTick(value);
                        }
                    }
                    lastValue = value;
                }
            });
        }

        public void setListener(CountdownListener listener) {
            this.listener = listener;
        }

        public void start() {
            animator.start();
        }

        public void clearListener() {
            this.listener = null;
        }

        public void cancel() {
            animator.cancel();
            clearListener();
        }
    }

    public interface CountdownListener {
        void onTick(long time);

        void onFinish();
    }
}
