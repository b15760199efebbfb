package com.galmeto.kkcommon.net.message;

import org.json.JSONObject;

/**
 * Checked before tag dispatch; returning true stops later interceptors and the built-in handling
 * for that message.
 */
public interface MessageInterceptor {

    /**
     * @param msgTag  tag of the received message
     * @param msgJson the received message
     * @return  true if you consume the json
     */
    boolean handleMessage(int msgTag, JSONObject msgJson);
}
