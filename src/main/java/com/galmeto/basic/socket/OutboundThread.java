/*
 * Sends outgoing text messages through a PomeloClient. When the socket is not connected, it
 * reports the failure to the callback with code 101 and the message's MsgTag.
 */
package com.galmeto.basic.socket;

import android.content.Context;
import android.os.Process;

import com.galmeto.basic.message.MsgTagParser;
import com.galmeto.kkcommon.util.DebugLog;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

public class OutboundThread extends MessageThread {
    private static final String TAG = "PomeloMessageOutThread";
    private PomeloCallback callback;
    private PomeloClient client;
    private Context context;

    public OutboundThread(Context context, PomeloCallback pomeloCallback, PomeloClient pomeloClient) {
        this.tag = TAG;
        this.client = pomeloClient;
        this.callback = pomeloCallback;
        this.context = context;
    }

    @Override
    protected void doTask(String message) {
        DebugLog.debug(tag, "doTask->" + message);
        // A null message or a missing client is dropped with no failure report.
        if (message == null || client == null) {
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
        	client.send(message);
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
            if (this.callback != null) {
            	// If the message is not valid JSON, obj stays null and the reported tag is -1.
            	JSONObject obj = null;
            	try {
					obj = new JSONObject(message);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
                this.callback.onSendFailed(101, MsgTagParser.getMsgTag(obj));
            }
        }
    }
}
