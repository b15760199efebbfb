/*
 * Callback contract through which message delivery reports one message, a batch, or a failure
 * given as a numeric code and a description.
 */
package com.galmeto.bangim.frame.callback;

import com.tencent.TIMMessage;

import java.util.List;

/**
 * 功能描述  消息监听器
 */

public interface MessageListener {
    public void onMessage(TIMMessage timMessage);
    public void onMessages(List<TIMMessage> messages);
    public void onError2(int code,String desc);
}
