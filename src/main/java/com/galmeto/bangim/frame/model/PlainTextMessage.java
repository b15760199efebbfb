/*
 * Local system message that shows a fixed text; it wraps a new, empty TIMMessage.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMMessage;

/**
 * 功能描述 纯文本系统消息
 */

public class PlainTextMessage extends Message2 {
    String text;
    public PlainTextMessage(String aText){
        system=true;
        text=aText;
        timMessage=new TIMMessage();
    }
    @Override
    public CharSequence getSummary() {
        return text;
    }
}
