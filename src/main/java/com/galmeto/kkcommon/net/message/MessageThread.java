package com.galmeto.kkcommon.net.message;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Subclasses get each message through deliver, which hands it straight to onMessage on the calling
 * thread. Messages queued with addMessage are delivered one by one on this thread, which starts
 * with the first queued message.
 */
public abstract class MessageThread extends Thread {

    protected String threadName = "MessageThread";

    private final LinkedBlockingDeque<String> queue = new LinkedBlockingDeque<String>();

    private volatile boolean released = false;

    protected MessageThread() {
    }

    protected void onReady() {

    }

    protected abstract void onMessage(String message);

    /**
     * 获取消息
     */
    protected void deliver(String message) {
        this.onMessage(message);
    }

    public void addMessage(String message) {
        if (released || message == null) {
            return;
        }
        queue.offerLast(message);
        ensureStarted();
    }

    /**
     * Puts the message ahead of everything still queued.
     */
    protected void addMessageFirst(String message) {
        if (released || message == null) {
            return;
        }
        queue.offerFirst(message);
        ensureStarted();
    }

    private synchronized void ensureStarted() {
        if (getState() == State.NEW) {
            start();
        }
    }

    /**
     * Drops the queued messages and ends the loop; the thread cannot be used again.
     */
    public void release() {
        released = true;
        queue.clear();
        interrupt();
    }

    @Override
    public void run() {
        onReady();
        while (!released) {
            String message;
            try {
                message = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            if (!released) {
                deliver(message);
            }
        }
    }
}
