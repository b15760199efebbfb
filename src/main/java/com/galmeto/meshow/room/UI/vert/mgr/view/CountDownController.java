/*
 * Runs a visible countdown that rewrites a text view with the whole seconds left and reports
 * finish or cancel to a listener. start replaces any running timer, shows the panel and ticks
 * every 50 ms. onFinish clears the timer and notifies the listener, while cancel stops the timer,
 * hides the panel and notifies only on request. The running flag tracks whether a timer is active.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

public class CountDownController {
    private final static String logTag = CountDownController.class.getSimpleName();
    private View rootView;
    private CountDownTimer countDownTimer;
    private TextView timeText;
    private Context context;
    private CountDownListener listener;
    private boolean running = false;

    public CountDownController(Context context, View rootView, CountDownListener listener) {
        this.context = context;
        // The field keeps only the count_down_root child, but the text view below is looked up
        // from the whole root passed in.
        this.rootView = rootView.findViewById(R.id.count_down_root);
        this.listener = listener;
        timeText = (TextView) rootView.findViewById(R.id.tv_count);
    }

    /**
     * Zero or negative durations are ignored. The old timer is cancelled silently first, so its
     * onCancel never fires and two timers never write the same text.
     */
    public void start(long totalInMs) {
        if (totalInMs > 0) {
            cancel(false);
            setVisible(true);
            countDownTimer = new CountDownTimer(totalInMs, 50) {
                @Override
                public void onTick(long millisUntilFinished) {
                    DebugLog.info(logTag, "onTick  millisUntilFinished = " + millisUntilFinished);
                    updateText(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Finishing leaves the panel visible; only cancel hides it.
                    DebugLog.info(logTag, "onFinish  ");
                    countDownTimer = null;
                    running = false;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }.start();
            running = true;
        }
    }

    private void updateText(long time) {
        DebugLog.info(logTag, "setText time = " + time);
        if (timeText == null || context == null) {
            return;
        }
        int second = (int) (time / 1000);
        // A partial second is rounded up, so the shown second is rounded up: 1200 ms
        // shows 2, 1000 ms shows 1.
        if (time % 1000 > 0) {
            second = second + 1;
        }
        DebugLog.info(logTag, "setText second = " + second);
        timeText.setText(context.getResources().getString(R.string.kk_meshow_live_buy_count_down, second));
        timeText.invalidate();
    }

    public void setVisible(boolean varible) {
        // Changes the view only when its state differs; false maps to GONE, not INVISIBLE.
        if ((rootView.getVisibility() == View.VISIBLE) != varible) {
            rootView.setVisibility(varible ? View.VISIBLE : View.GONE);
        }
    }

    public void cancel(boolean notify) {
        DebugLog.info(logTag, "cancel  needNotify = " + notify);
        // With no active timer this does nothing: the panel is not hidden and no onCancel is sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            running = false;
            if (notify && listener != null) {
                listener.onCancel();
            }
            setVisible(false);
        }
    }

    public void reset() {
        cancel(false);
        // A later start still runs, but its finish reaches no one because the listener stays null.
        listener = null;
    }

    public boolean isRunning() {
        return running;
    }

    public interface CountDownListener {
        public void onFinish();

        public void onCancel();
    }
}
