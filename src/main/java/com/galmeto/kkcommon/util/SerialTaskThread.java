package com.galmeto.kkcommon.util;

/**
 * A QueueThread whose items finish asynchronously: each item is handed to onHandle, and the next
 * one is taken only after taskFinished() has been called for it (from any thread).
 */
public abstract class SerialTaskThread extends QueueThread {

    private final Object finishLock = new Object();
    private boolean busy;

    public SerialTaskThread() {
        setDaemon(true);
    }

    /** Starts the work for one item; whoever completes it calls taskFinished(). */
    public abstract void onHandle(Object item);

    /** Marks the item in hand as done, so the next queued item can start. */
    public void taskFinished() {
        synchronized (finishLock) {
            busy = false;
            finishLock.notifyAll();
        }
    }

    @Override
    public void doAction(Object item) {
        synchronized (finishLock) {
            busy = true;
        }
        onHandle(item);
        synchronized (finishLock) {
            while (busy && running) {
                try {
                    finishLock.wait();
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    @Override
    public void quit() {
        super.quit();
        synchronized (finishLock) {
            finishLock.notifyAll();
        }
    }
}
