/*
 * Sends outgoing strings over the SocketClient. send appends a message to the inherited queue and
 * sendNow puts it at the front, and onMessage writes each one to the socket. When the socket is
 * not connected, the failure is reported to the listener as onIntRange(101, tag).
 */
package com.galmeto.kkcommon.net.message;

import android.content.Context;
import android.os.Process;

import com.galmeto.kkcommon.room.parser.JsonBean;
import com.galmeto.kkcommon.util.DebugLog;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageOutThread extends MessageThread {
    private Context context;
    private SocketClient socket;
    private SocketListener2 listener;

    public MessageOutThread(Context c, SocketListener2 listener, SocketClient socket) {
        threadName = "MessageOutThread";
        this.socket = socket;
        this.listener = listener;
        context = c;
    }

    public void send(String msg) {
        addMessage(msg);
    }

    /**
     * Sends ahead of the messages still waiting in the queue.
     */
    public void sendNow(String msg) {
        addMessageFirst(msg);
    }

    @Override
    protected void onMessage(String msg) {
        DebugLog.info(threadName, "doTask->msgOut " + msg);
        // A null message, like a null socket, is dropped without any callback.
        if (msg == null) {
            return;
        }
        if (socket != null) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
                socket.send(msg);
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                if (listener != null) {
                    JSONObject msgJson = null;
                    try {
                        msgJson = new JSONObject(msg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    int msgTag = JsonBean.getMsgTag(msgJson);
                    listener.onIntRange(101, msgTag);
                }
            }
        }
    }
}
