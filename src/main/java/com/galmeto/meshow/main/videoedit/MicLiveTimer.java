/*
 * Measures elapsed recording time across segments and reports it to a callback on the main thread.
 * start() launches a Timer whose task runs every 200 ms on the timer thread, computes the current
 * segment's length from liveStartTime, adds the time accumulated by earlier segments and posts the
 * total to a main-looper Handler. That Handler calls onTick or, past the limit, stops the timer
 * and calls onTimeout. setPaused(true) stops the timer and folds the segment into accumulatedTime;
 * setPaused(false) starts a new segment. A liveStartTime of zero marks the timer as stopped.
 */
package com.galmeto.meshow.main.videoedit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmeto.kkcommon.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class MicLiveTimer {

    private static final String TAG = MicLiveTimer.class.getSimpleName();

    public interface TimerCallback {
        void onTimeout();// 超过录制时长

        void onTick(long duration);// 当前录制时间ms

        void onPaused(); // 录制时间短于1秒
    }

    private Timer timer = null;
    private LiveTimerTask timerTask = null;
    private long liveStartTime = 0;// 开启录制计时器的当前时间
    private long accumulatedTime = 0;// 累计录制时间
    private long segmentTime = 0;// 当前分段录制时间
    private long totalTime = 0;// 总得录制时间
    private boolean paused = false;// 是否处于暂停状态
    private TimerCallback callback;
    private int maxSeconds = 30;

    public MicLiveTimer(TimerCallback callback, int maxSeconds) {
        this.callback = callback;
        this.maxSeconds = maxSeconds;
    }

    /**
     * 开启录制计时器
     */
    public void start() {
        DebugLog.info(TAG, "startMicLiveTimer *******");
        // Restarting cancels the previous Timer first, so only one task posts ticks.
        if (timer != null) stop();

        timer = new Timer();
        timerTask = new LiveTimerTask();
        liveStartTime = System.currentTimeMillis();
        timer.schedule(timerTask, 0, 200);
    }

    /**
     * 停止录制计时器
     */
    public void stop() {
        DebugLog.info(TAG, "stopMicLiveTimer *******");
        // Clearing liveStartTime under the same lock the task uses makes any later run of the task
        // return without posting.
        synchronized (MicLiveTimer.this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                liveStartTime = 0;
            }
        }
        // Drops ticks already queued on the main thread.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 暂停/开始倒计时 后视频计时逻辑
     */
    public void setPaused(boolean isPaused) {
        DebugLog.info(TAG, "pauseTimer ******* isPaused = " + isPaused);

        paused = isPaused;
        if (paused) {
            stop();
            // segmentTime keeps the last value the task computed: accumulated 4000 plus a 600 ms
            // segment gives 4600.
            accumulatedTime += segmentTime;
            if (segmentTime < 1000 && callback != null) {
                callback.onPaused();
            }
        } else {
            start();
        }
    }

    public long getTotalTime() {
        return totalTime;
    }

    public long getAccumulatedTime() {
        return accumulatedTime;
    }

    /**
     * Takes the last segment's length back out of accumulatedTime, so 4600 minus 600 returns to
     * 4000.
     */
    public void commitSegment() {
        accumulatedTime -= segmentTime;
        segmentTime = 0;
    }

    public void reset() {
        DebugLog.info(TAG, "reset *** ");
        stop();
        accumulatedTime = 0;
        segmentTime = 0;
        totalTime = 0;
        liveStartTime = 0;
        timer = null;
        timerTask = null;
    }

    public void clear() {
        DebugLog.info(TAG, "clear *** ");
        reset();
        // With no callback, handleMessage ignores any tick that still arrives.
        callback = null;
    }

    private class LiveTimerTask extends TimerTask {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            synchronized (MicLiveTimer.this) {
                if (liveStartTime == 0) {
                    return;
                }
                segmentTime = System.currentTimeMillis() - liveStartTime;
                totalTime = segmentTime + accumulatedTime;
                DebugLog.info(TAG, "LiveTimerTask **** run *** mCurrentSubsectionTime = " + segmentTime + " ** mLiveStartTime = " + liveStartTime);

                msg.obj = totalTime;
            }
            handler.sendMessage(msg);
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            long time = (Long) msg.obj;
            if (callback != null) {
                // The limit has 200 ms of slack, one tick period: with maxSeconds 30, any total
                // below 30200 ms is a tick and 30200 or more times out.
                if (time < ((double) maxSeconds + 0.2) * 1000.0) {
                    callback.onTick(time);
                } else {
                    DebugLog.info(TAG, "handler stopLiveTimer");
                    stop();
                    callback.onTimeout();
                }
            }
        }
    };
}
