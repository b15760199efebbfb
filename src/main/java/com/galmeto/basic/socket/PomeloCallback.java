/*
 * Receives parsed messages and connection events, including send failures with their code and
 * MsgTag.
 */
package com.galmeto.basic.socket;

import org.json.JSONObject;

public interface PomeloCallback {
	
    void onMessage(JSONObject message);

    void onDisconnect();

    void onError(Exception e);

    void onTimeout();
    //发送命令失败
    void onSendFailed(int reqId, int msgTag);
    
    void onReady();
}
