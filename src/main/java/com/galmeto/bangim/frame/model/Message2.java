/*
 * Base for chat message models that wrap a TIMMessage. Subclasses supply the summary text, and
 * system marks tip messages created locally.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMMessage;

/**
 * 功能描述  消息基本模型
 */

public abstract class Message2 {
    protected final String tag="Message";

    private boolean expired;
    public boolean system=false;
    public TIMMessage timMessage;
    public TIMMessage getTimMessage(){
        return timMessage;
    }
    public boolean isSelf(){
        return timMessage.isSelf();
    }
    public boolean isExpired(){
        return expired;
    }

    /**
     * 判定消息是否过期（与上一条消息间隔超过300秒）
     * @param msg 上一条消息
     * @return true过期 false 未过期
     */
    public boolean checkExpired(TIMMessage msg){
        // With no previous message, such as the first one, the message always counts as expired.
        // Timestamps 300 or less apart are not expired: 1000 then 1300 is not, but 1000 then 1301
        // is.
        if(msg==null){
            expired=true;
        }else {
            long duration=timMessage.timestamp()-msg.timestamp();
            expired=(duration<=300)?false:true;
        }
        return expired;
    }

    public abstract CharSequence getSummary();

    public String getSender(){
        return timMessage.getSender()==null?"":timMessage.getSender();
    }

}
