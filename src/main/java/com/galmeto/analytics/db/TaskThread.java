package com.galmeto.analytics.db;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Single worker thread that runs queued tasks in order; a task stays at the head of the queue
 * while it runs and is removed only after doInBackGround returns.
 */
public class TaskThread extends Thread {
    private String TAG = TaskThread.class.getSimpleName();
    protected Queue<AbstractTask> taskQueue = new LinkedBlockingQueue();
    protected Object lock = new Object();
    private boolean stop = false;
    // Android process thread priority (background)
    private int mThreadPriority = 10;

    /**
     * The thread starts itself from the constructor, so run() may begin before a subclass
     * constructor has finished.
     */
    public TaskThread(){
        try {
            start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    public TaskThread(int priority) {
        mThreadPriority = priority;
        try {
            start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets stop and empties the queue; the loop only sees stop after the current task finishes or
     * a wait wakes, and a woken getTask then returns null instead of waiting again.
     */
    public void onDestroy() {
        synchronized (lock) {
            try {
                lock.notifyAll();
                taskQueue.clear();
                stop = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks until the queue holds a task; returns null when the thread is interrupted while
     * waiting or when stop is set and the queue is empty.
     */
    private AbstractTask getTask() {
        synchronized (lock) {
            AbstractTask task = null;
            //Loop to wait until have one task
            while (taskQueue.size() == 0 && !stop) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return task;
                }
            }
            // peek, not poll: the task stays queued so hasTask still finds it while it runs, and
            // run() removes it afterwards.
            task = taskQueue.peek();
            return task;
        }
    }

    /**
     * Returns the same task on success, or null if the add threw.
     */
    public AbstractTask addTask(final AbstractTask task) {
        synchronized (lock) {
            try {
                taskQueue.add(task);
                lock.notifyAll();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return task;
        }
    }

    public boolean hasTask(final AbstractTask task) {
        synchronized (lock) {
            return taskQueue.contains(task);
        }
    }

    public abstract static class AbstractTask {
        private boolean cancel = false;

        public boolean isCanceled() {
            return cancel;
        }

        public void cancel() {
            cancel = true;
        }

        public abstract void doInBackGround();

    }

    @Override
    public void run() {
        // Takes an Android process priority value, default 10 (background); it must be set on this
        // thread itself, hence inside run().
        android.os.Process.setThreadPriority(mThreadPriority);
        while (!stop) {
            AbstractTask task = getTask();
            // A task cancelled before it starts is skipped, but it is still removed from the queue
            // so getTask moves on to the next one.
            if (task != null && !task.isCanceled()) {
                try {
                    task.doInBackGround();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (task != null) {
                synchronized (lock) {
                    // Removal happens even when doInBackGround threw, so one failing task does not
                    // block the queue.
                    taskQueue.remove(task);
                }
            }
        }
    }

}
