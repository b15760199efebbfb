/*
 * Runs tasks one at a time on its own background thread, which starts in the constructor, and
 * reports each finished task through a Handler bound to the constructing thread's looper. addTask
 * queues a task under a shared lock and wakes the thread. run takes the head task without removing
 * it, calls processTask, then removes it and posts it so onTaskFinished runs on the handler's
 * thread. Because a task stays queued while it is processed, adding an equal task during that time
 * is rejected.
 */
package com.galmeto.meshow.room.util;

import android.os.Handler;
import android.os.Message;

import com.galmeto.kkcommon.util.DebugLog;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class TaskQueueThread<AsyTask> extends Thread {

    private final String tag = "AsyTaskQueue";

    private Queue<AsyTask> taskQueue = null;
    private Object lock = new Object();
    private boolean stopped = false;
    private int priority = android.os.Process.THREAD_PRIORITY_BACKGROUND;
    private Handler handler;

    public TaskQueueThread() {
        super();
        taskQueue = new LinkedBlockingQueue<AsyTask>();
        // The no-argument Handler needs a Looper on the constructing thread, so this object must
        // be created on such a thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    try {
                        onTaskFinished((AsyTask) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        start();
    }

    /**
     * Does not interrupt a processTask that is already running; the loop exits at its next check
     * of stopped.
     */
    public void quit() {
        stopped = true;
        notifyParser();
        if (null != taskQueue)
            taskQueue.clear();
    }

    @Override
    public void run() {
        boolean isEmpty = false;
        AsyTask task;
        while (!stopped) {
            synchronized (lock) {
                isEmpty = taskQueue.isEmpty();
            }
            if (isEmpty) {
                synchronized (lock) {
                    try {
                        DebugLog.info(tag, "======parser wait======");
                        // Rechecking under the lock before waiting means a task added after the
                        // first check cannot be missed, because addTask's notify needs the same
                        // lock.
                        if (taskQueue.isEmpty() && !stopped) {
                            lock.wait();
                        }
                        DebugLog.info(tag, "======parser noyify======");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            // The background priority is applied on this worker thread each time a task is about
            // to run.
            android.os.Process.setThreadPriority(priority);
            synchronized (lock) {
                // peek leaves the task queued while it runs, which is what makes addTask reject a
                // duplicate.
                task = taskQueue.peek();
            }
            if (stopped) {
                break;
            }
            processTask(task);
            if (stopped) {
                break;
            }
            synchronized (lock) {
                // If quit cleared the queue during processing, the task is gone and no completion
                // is posted.
                if (taskQueue.contains(task)) {
                    Message msg = new Message();
                    msg.obj = task;
                    handler.sendMessage(msg);
                    taskQueue.remove(task);
                }
            }
        }
    }

    /**
     * 把拆分任务添加进任务队列等待处理，继承此类可以定义自己的拆分任务类
     *
     * @param task 需要拆分的任务
     */
    public void addTask(AsyTask task) {
        if (null == task)
            throw new NullPointerException("task can't be null");
        synchronized (lock) {
            if (taskQueue.contains(task)) {
                DebugLog.error(tag, "this task has added in queue->" + task);
                return;
            }
            DebugLog.info(tag, "addTask->" + task);
            taskQueue.add(task);
        }
        notifyParser();
    }

    private void notifyParser() {
        try {
            synchronized (lock) {
                if (Thread.holdsLock(lock)) {
                    DebugLog.info(tag, "notifyParser");
                    lock.notify();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 任务完成调用接口供实现类调用
     */
    public abstract void onTaskFinished(AsyTask task);

    /**
     * 执行任务
     */
    public abstract void processTask(AsyTask asyTask);
}
