package com.galmeto.kkcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one after another, in the order they were given, on one worker thread of its own.
 * After shutdown() (or quit()) no new task is taken.
 */
public class SerialTaskQueue {

    /** One unit of work; it gives its work in run() or execute() (see DelayedTask). */
    public abstract static class QueueTask extends DelayedTask {
    }

    private final ExecutorService executor;

    public SerialTaskQueue() {
        this(Thread.NORM_PRIORITY);
    }

    /** @param priority the worker thread's priority (Thread.MIN_PRIORITY..Thread.MAX_PRIORITY) */
    public SerialTaskQueue(final int priority) {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "SerialTaskQueue");
                thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
                return thread;
            }
        });
    }

    /** Queues the task; it is dropped when the queue has been shut down. */
    public void submit(QueueTask task) {
        if (task == null || executor.isShutdown()) {
            return;
        }
        executor.execute(task);
    }

    public void post(QueueTask task) {
        submit(task);
    }

    public void enqueue(QueueTask task) {
        submit(task);
    }

    /** Lets the queued tasks finish and takes no new one. */
    public void shutdown() {
        executor.shutdown();
    }

    public void quit() {
        shutdown();
    }
}
