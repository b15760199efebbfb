/*
 * Base for conversation entries. Two entries are equal when they have the same class, peer and
 * conversation type, and hashCode combines the same fields, so entries work in hash sets and maps.
 * Sorting uses a sort key that subclasses supply, largest first.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMConversationType;

/**
 * 功能描述 会话基础模型，按排序键倒序比较
 */

public abstract class BaseConversation implements Comparable {
    protected String peer;
    protected TIMConversationType type;
    public String getPeer() {
        return peer;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BaseConversation other = (BaseConversation) obj;
        if(!peer.equals(other.peer)){
            return false;
        }
        if(type!=other.type)
            return false;
        return true;
    }

    @Override
    public int hashCode(){
        return peer.hashCode()*31+type.hashCode();
    }

    public abstract long getSortKey();
    @Override
    public int compareTo(Object obj){
        if(!(obj instanceof BaseConversation)){
            throw new ClassCastException();
        }
        BaseConversation conversation=(BaseConversation) obj;
        // Other minus this: with this key at 100 and the other at 200, diff is 100 and the result
        // is 1, so this entry sorts after the larger key.
        long diff=conversation.getSortKey()-getSortKey();
        return diff>0?1:(diff==0?0:-1);
    }
}
