package com.galmeto.kkcommon.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Post a runnable task to UI message queue
 */
public class DelayedPoster {

    /**
     * The handler is bound to the main looper, so every task runs on the UI thread.
     */
    private final static Handler handler = new RunnableHandler();

    public static void postNextFrame(Runnable task) {
        Message msg = new Message();
        msg.what = RunnableHandler.MSG_RUN_TASK;
        msg.obj = task;
        // A 16 ms delay places the task about one 60 Hz frame later. A null task is queued but
        // skipped when the message is handled.
        handler.sendMessageDelayed(msg, 16);
    }

    private static class RunnableHandler extends Handler {

        private static final int MSG_RUN_TASK = 1000;

        RunnableHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUN_TASK:
                    if (msg.obj != null)
                        ((Runnable) msg.obj).run();
                    break;
                default:
                    break;
            }
        }
    }
}
