package com.galmeto.kkcommon.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A thread that takes the items posted to it one at a time, in order, and hands each to
 * doAction. It sleeps while the queue is empty and ends after quit() (or release()).
 */
public abstract class QueueThread extends Thread {

    protected final List<Object> queue = Collections.synchronizedList(new ArrayList<Object>());
    protected volatile boolean running = true;
    private final Object signal = new Object();

    /** Does the work for one item, on this thread. */
    public abstract void doAction(Object item);

    public List<Object> getQueue() {
        return queue;
    }

    public void post(Object item) {
        queue.add(item);
        notifyConsumer();
    }

    /** Posts every item of the list. */
    public void post(List<?> items) {
        addTasks(items);
    }

    public void addTasks(List<?> items) {
        if (items != null) {
            queue.addAll(items);
        }
        notifyConsumer();
    }

    public void clearTasks() {
        queue.clear();
    }

    /** Wakes the thread if it sleeps waiting for an item. */
    public void notifyConsumer() {
        synchronized (signal) {
            signal.notifyAll();
        }
    }

    /** Sleeps until an item is posted or the thread is told to quit. */
    public void waitForMessage() {
        synchronized (signal) {
            if (queue.isEmpty() && running) {
                try {
                    signal.wait();
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    /** Ends the thread once the item in hand is done; items still queued are left undone. */
    public void quit() {
        running = false;
        notifyConsumer();
    }

    /** Quits and drops the queued items. */
    public void release() {
        quit();
        clearTasks();
    }

    @Override
    public void run() {
        while (running) {
            if (queue.isEmpty()) {
                waitForMessage();
            }
            if (!running) {
                break;
            }
            Object item;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    continue;
                }
                item = queue.remove(0);
            }
            doAction(item);
        }
    }
}
