/*
 * Handles incoming text messages one at a time. Each is parsed as JSON, its MsgTag is read, and it
 * is offered to an optional interceptor; only messages the interceptor does not consume reach the
 * callback. Once the state is set to CLOSED, later messages are dropped before parsing.
 */
package com.galmeto.basic.socket;

import android.os.Process;

import com.galmeto.basic.message.MsgTagParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class InboundThread extends MessageThread {
    private static final String TAG = "PomeloMessageInThread";
    PomeloCallback listener;
    private Connection.State state = Connection.State.CONNECTED;
    private MessageInterceptor interceptor;

    public InboundThread(PomeloCallback pomeloCallback) {
        this.tag = TAG;
        this.listener = pomeloCallback;
    }

    @Override
    protected void doTask(String message) {
        DebugLog.debug(tag, "doTask->" + message);
        if (state == Connection.State.CLOSED) {
            return;
        }

        // Lowers the priority of the thread running doTask to background.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        JSONObject object = null;
        int msgTag;
        try {
            object = new JSONObject(message);
        } catch (JSONException e) {
            DebugLog.error(tag, "JSONObject format error:" + e.getMessage());
            e.printStackTrace();
        }
        // A message that is not JSON leaves object null, so it is logged and dropped before the
        // interceptor or callback sees it.
        if (object == null) {
            DebugLog.info(tag, "what msg ?!! ->" + message);
            return;
        }
        msgTag = MsgTagParser.getMsgTag(object);
        DebugLog.debug(tag, "msgTag->" + msgTag);

        // A true result consumes the message. When MsgTag is absent, the interceptor still
        // receives the message with a tag of -1.
        if (interceptor != null && interceptor.intercept(msgTag, object)) {
            return;
        }

        if (listener != null) {
            listener.onMessage(object);
        }

    }


    public void setState(Connection.State state) {
        this.state = state;
    }


}
