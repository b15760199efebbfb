/*
 * A placeholder screen that shows a text label while it waits, then moves on to another activity.
 * On create it starts a Timer task that polls every 100 ms until the application's isDebugging
 * flag is true. It then sends its own intent on to the class named by the "target" extra and
 * finishes. If the activity is destroyed first, the destroyed flag stops the loop and nothing is
 * launched.
 */
package com.galmeto.multidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingActivity extends BaseActivity {
    private Timer timer;
    /**
     * volatile because onDestroy writes it on the main thread and the Timer's background thread
     * reads it in the poll loop.
     */
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("wait for dex loading");
        setContentView(textView);
        launchTarget();
    }

    private void launchTarget() {
        // The incoming intent is reused, so all its extras, including target, reach the launched
        // activity.
        final Intent intent = getIntent();

        final String target = intent.getStringExtra("target");
        timer = new Timer();
        // A delay of 0 runs the task at once on the Timer's own thread, which keeps the sleeping
        // loop off the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 轮询等待加载完成后再跳转到目标界面
                while (!destroyed && !KKCommonApplication.getInstance().isDebugging) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    DebugLog.debug("hsw", "waiting");
                }
                // The loop can end because of destruction as well as because of the flag, so this
                // check stops a launch from a destroyed activity.
                if (destroyed) {
                    return;
                }

                intent.setClassName(getPackageName(), target);
                WaitingActivity.this.startActivity(intent);

                // Finishing removes the waiting screen, so going back does not return to it.
                WaitingActivity.this.finish();
            }
        }, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (timer!=null){
            // Cancelling stops only tasks that have not started; a poll loop already running ends
            // at its next check of the destroyed flag.
            timer.cancel();
        }
    }
}
