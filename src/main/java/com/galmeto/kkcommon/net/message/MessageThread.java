package com.galmeto.kkcommon.net.message;

/**
 * Subclasses get each message through deliver, which hands it straight to onMessage on the calling
 * thread.
 */
public abstract class MessageThread extends Thread {

    protected String threadName = "MessageThread";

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
}
