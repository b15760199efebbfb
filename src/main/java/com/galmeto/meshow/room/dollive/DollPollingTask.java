package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmeto.meshow.room.sns.HttpManager;

/**
 * Asks for the user's balance at a fixed interval while a paid round runs, so the balance shown
 * in the room (message 10005030) follows the coins spent. It runs only when polling is enabled
 * and it is not paused.
 */
public class DollPollingTask implements Runnable {
    private static final long INTERVAL_MS = 5000;

    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean started, paused = true, pollingEnabled;

    public DollPollingTask(Context context) {
    }

    public void setPollingEnabled(boolean pollingEnabled) {
        this.pollingEnabled = pollingEnabled;
    }

    public void start() {
        started = true;
        schedule();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(this);
    }

    public void resume() {
        paused = false;
        schedule();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(this);
    }

    private void schedule() {
        handler.removeCallbacks(this);
        if (started && !paused) {
            handler.postDelayed(this, INTERVAL_MS);
        }
    }

    @Override
    public void run() {
        if (pollingEnabled) {
            HttpManager.getInstance().requestSyncData();
        }
        schedule();
    }
}
