/*
 * Keeps one process-wide helper, bound to the most recent activity, that shows a single
 * non-clearable status-bar notification under id 0, so each new one replaces the last. After
 * getInstance sets the activity, getInstanceFor must run once to build the main-thread Handler,
 * the NotificationManager and the PendingIntent; the post methods use that Handler. Delayed and
 * repeated messages are NotifyTask runnables tracked in pendingTasks and gated by isIdle. The post
 * methods clear isIdle, and cancelAll sets it again and unposts queued tasks.
 */
package com.galmeto.kkpush.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {

    /**
     * After each shown message, next supplies the one for the following round, and a null return
     * reuses the previous message. With times 3: show, next(2), show, next(1), show, then
     * onFinished.
     */
    public interface RepeatCallback {

        NotificationMessage next(int left, NotificationMessage message);

        void onFinished();
    }

    public interface DoneCallback {
        void onDone();
    }
    private NotificationManager notificationManager;
    private Notification notification;
    private PendingIntent pendingIntent;
    private int smallIcon;
    private Handler handler;
    Activity activity;
    static NotificationHelper instance;

    /**
     * Starts true. While it is true, a NotifyTask that comes due returns without showing anything
     * or calling its callback.
     */
    boolean isIdle = true;
    /**
     * Holds tasks that have been posted but have not yet run, so cancelAll can remove them from
     * the Handler.
     */
    List<Runnable> pendingTasks = new ArrayList<>();
    Object lock = new Object();

    /**
     * Every call rebinds the single instance to the given activity. Tasks already queued then show
     * through that activity.
     */
    public static NotificationHelper getInstance(Activity activity) {

        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        instance.activity = activity;
        if (instance.notification != null){
            instance.notification.when = System.currentTimeMillis();
        }
        return instance;
    }

    private NotificationHelper initNotification(int smallIcon, String marqueeText,
                                           String contentTitle, String contentText) {

        // The Handler uses the activity's main looper, so every NotifyTask, and with it every show
        // and callback, runs on the main thread.
        handler = new Handler(activity.getMainLooper());
        notificationManager = (NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        this.smallIcon = smallIcon;

        //  让通知点击事件绑定到当前Activity上面
        Intent intent = new Intent();
        intent.setClass(instance.activity, instance.activity.getClass());
        // NEW_TASK combined with MULTIPLE_TASK makes each tap from the notification launch the
        // activity class in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        return instance;
    }

    /**
     * Initialises only while notificationManager is null, so the first smallIcon sticks. Later
     * calls with another icon change nothing until release drops the instance.
     */
    public NotificationHelper getInstanceFor(int smallIcon) {

        if (notificationManager == null) {
            instance = initNotification(smallIcon, "", "", "");
        }
        return instance;
    }

    public void showNotification(String marqueeText, String contentTitle,
                                 String contentText) {

        if (instance == null || instance == null || pendingIntent == null) {
            return;
        }
        Notification notification = new Notification.Builder(instance.activity)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(marqueeText)
                .setWhen(System.currentTimeMillis())
                .getNotification();
        // Assigning the flags replaces any others, so this notification stays through the user's
        // clear-all and only cancelAll removes it.
        notification.flags = Notification.FLAG_NO_CLEAR;
        // The id is always 0, so each notification overwrites the previous one rather than adding
        // a second.
        notificationManager.notify(0, notification);
    }

    /**
     * A null or empty title falls back to a one-line notification that uses the ticker as its
     * title. For example, ("hi", "", "x") shows only "hi" and drops "x".
     */
    public void showMessage(NotificationMessage m) {
        if (m.title == null || "".equals(m.title)) {
            showSimpleNotification(m.ticker);
        } else {
            showNotification(m.ticker, m.title, m.content);
        }
    }

    public void showSimpleNotification(String message) {
        if (instance == null || instance == null || pendingIntent == null) {
            return;
        }
        Notification notification = new Notification.Builder(instance.activity)
                .setContentTitle(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(message)
                .setWhen(System.currentTimeMillis())
                .getNotification();
        notification.flags = Notification.FLAG_NO_CLEAR;
        notificationManager.notify(0, notification);
    }

    /**
     * Adds itself to pendingTasks when constructed, before it is posted, so cancelAll can find it.
     * In run it removes itself first, shows its message only when not idle, and calls the callback
     * only after showing.
     */
    class NotifyTask implements Runnable {

        NotificationMessage message;
        DoneCallback callback;

        public NotifyTask(NotificationMessage m, DoneCallback callback) {
            message = m;
            this.callback = callback;
            pendingTasks.add(this);
        }

        @Override
        public void run() {
            pendingTasks.remove(this);
            if (isIdle) {
                return;
            }
            instance.showMessage(message);
            if (this.callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Clearing isIdle here is what allows queued tasks to display; postRepeatedMessage clears it
     * the same way.
     */
    public void postDelayedMessage(int delay, NotificationMessage m, DoneCallback callback) {
        synchronized (lock) {
            isIdle = false;
        }
        handler.postDelayed(new NotifyTask(m, callback), delay);
    }

    /**
     * Shows the message after delay, then the done callback reposts with remaining as the new
     * count, so each repeat waits delay after the previous one is shown. A times value of 1 or
     * less shows once and then calls onFinished. The callback must be non-null.
     */
    public void postRepeatedMessage(int times, final int delay, final NotificationMessage message, final RepeatCallback callback) {
        synchronized (lock) {
            isIdle = false;
        }
        final int remaining = times - 1;
        DoneCallback doneCallback = new DoneCallback() {
            @Override
            public void onDone() {
                if (remaining <= 0) {
                    callback.onFinished();
                    return;
                }
                NotificationMessage nextMessage = callback.next(remaining, message);
                instance.postRepeatedMessage(remaining, delay,
                        nextMessage != null ? nextMessage : message, callback);
            }
        };
        NotifyTask notifyTask = new NotifyTask(message, doneCallback);
        handler.postDelayed(notifyTask, delay);
    }

    /**
     * Sets isIdle before anything else, so a task that runs anyway returns early. It then removes
     * every shown notification and unposts all queued tasks.
     */
    public void cancelAll() {
        synchronized (lock) {
            isIdle = true;
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (pendingTasks.size() > 0) {
            for (Runnable r : pendingTasks) {
                handler.removeCallbacks(r);
            }
        }
        pendingTasks.clear();
    }

    public void stop() {
        cancelAll();
    }

    /**
     * Stops everything and drops both the activity and the static instance. The next getInstance
     * builds a new helper, which needs getInstanceFor again.
     */
    public static void release() {
        if (instance != null) {
            instance.stop();
            instance.clearActivity();
        }
    }

    public void clearActivity() {
        activity = null;
        instance = null;
    }
}
