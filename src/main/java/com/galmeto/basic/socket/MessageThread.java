/*
 * Base for message handlers. dispatch runs doTask directly on the calling thread, and
 * onPongTimeout does nothing by default.
 */
package com.galmeto.basic.socket;

public abstract class MessageThread extends Thread {

    protected String tag = "PomeloMessageThread";

    protected MessageThread() {
    }

    protected abstract void doTask(String message);

    protected void onPongTimeout() {

    }

    protected void dispatch(String message) {
        //流水线
        doTask(message);
    }
}
