package com.galmeto.basic.net.pomelo;

import org.json.JSONObject;

/**
 * Events of a PomeloClient, from starting to connect until the socket is released.
 */
public interface PomeloCallback {

    void onConnected();

    void onConnectStart();

    void onSocketRelease();

    /**
     * @param type       one of PomeloClient's ERROR_ types, or the failed send's request id
     * @param functionId the MsgTag concerned, 0 when none
     */
    void onError(int type, int functionId);

    void onError(Exception e);

    void onMessage(JSONObject message);
}
