/*
 * Lets a handler consume an incoming message, given its tag, by returning true.
 */
package com.galmeto.basic.socket;

import org.json.JSONObject;

public interface MessageInterceptor {
	boolean intercept(int msgTag, JSONObject message);
}
