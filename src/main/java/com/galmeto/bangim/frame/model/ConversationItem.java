package com.galmeto.bangim.frame.model;

import android.text.TextUtils;

import com.galmeto.bangim.ImConfig;
import com.galmeto.bangim.app.common.ChatUtils;
import com.tencent.TIMConversation;

/**
 * 功能描述 对会话模型的封装
 */

public class ConversationItem extends BaseConversation {
    public static final String tag=ConversationItem.class.getSimpleName();
    private TIMConversation conversation;
    private Message2 lastMessage;
    private long sortTime=0;
    private boolean pinned;
    public boolean special=false;

    /**
     * A null conversation leaves peer and type null.
     */
    public ConversationItem(TIMConversation c){
        conversation=c;
        if(c==null){
            return;
        }
        type=c.getType();
        peer=c.getPeer();

        // A peer whose parsed id is in blockedUserIds is special, and special items always report
        // zero unread.
        for(int i=0;i< ImConfig.blockedUserIds.length;i++){
            if(ImConfig.blockedUserIds[i]==ChatUtils.parseImId(peer)){
                special=true;
                break;
            }
        }
    }

    public void setLastMessage(Message2 message){
        lastMessage=message;
        if(message==null){
            // With no message, the previous sortTime is kept.
            sortTime=sortTime>0?sortTime:0;
        }else{
            sortTime=lastMessage.getTimMessage().timestamp();
        }
    }

    public Message2 getLastMessage(){
        return lastMessage;
    }

    public CharSequence getSummary(){
        return lastMessage==null?"":lastMessage.getSummary();
    }

    public long getUnreadCount(){
        return !special&&conversation!=null?conversation.getUnreadMessageNum():0;
    }

    public void markRead(){
        if(conversation!=null)
            conversation.setReadMessage();
    }

    @Override
    public long getSortKey() {
        return sortTime;
    }

    @Override
    public boolean equals(Object o){
        if(!(o instanceof ConversationItem)){
            return false;
        }
        String peerTemp=((ConversationItem) o).getPeer();
        if(TextUtils.isEmpty(peerTemp)||!peerTemp.equals(peer)){
            return false;
        }
        return true;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public TIMConversation getConversation() {
        return conversation;
    }
}
