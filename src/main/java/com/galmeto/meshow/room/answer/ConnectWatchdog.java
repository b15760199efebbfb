/*
 * Detects stalled refreshes: startTimer both creates a repeating 3-second check, only when none is
 * running, and stamps the refresh time, so callers invoke it on every refresh. The check runs the
 * stall listener whenever the last stamp is more than 3 seconds old.
 */
package com.galmeto.meshow.room.answer;

import com.galmeto.bangim.frame.util.ImLogger;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectWatchdog {
    private Runnable stallListener;
    private Timer timer;
    /**
     * Written by the calling thread and read by the Timer thread, hence volatile.
     */
    private volatile long lastRefreshTime;
    private int refreshCount;

    public void setStallListener(Runnable stallListener) {
        this.stallListener = stallListener;
    }

    public void resetRefreshCount(){
        refreshCount = 0;
    }

    public synchronized void stopTimer() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void startTimer(){
        if(timer == null){
            timer = new Timer();
            // Every 3s: if no refresh was recorded in the last 3s, notify the listener; give up after 100 attempts
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if((System.currentTimeMillis() - lastRefreshTime) > 3000){
                        if(stallListener != null){
                            // The listener runs on the Timer's background thread, so any view work
                            // inside it must be posted elsewhere.
                            stallListener.run();
                        }
                        // Counts stalls whether or not they are consecutive; only
                        // resetRefreshCount zeroes it, and 100 stalls take at least 300 seconds.
                        refreshCount ++;
                        if(refreshCount >= 100){
                            stopTimer();
                        }
                        ImLogger.warn("AnswerConnectObserver", "3s 未刷新人数，进行重连");
                    }
                    else {
                        ImLogger.info("AnswerConnectObserver", "正常刷新人数...");
                    }
                }
            }, 3000, 3000);
        }
        lastRefreshTime = System.currentTimeMillis();
    }
}
