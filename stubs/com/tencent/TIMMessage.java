// Stand-in for the IM SDK's TIMMessage: a message made of elements, with its conversation, sender, time and send state.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final List<TIMElem> elements = new ArrayList<TIMElem>();
    private final long uniqueId = NEXT_ID.getAndIncrement();
    private long timestamp = System.currentTimeMillis() / 1000;
    private TIMConversation conversation;
    private String sender;
    private boolean self = true;
    private TIMMessageStatus status = TIMMessageStatus.Sending;

    /** Appends an element; answers 0 when added and 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public int getElementCount() {
        return elements.size();
    }

    /** The conversation the message was sent in; null until it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    /** The sender's identifier; messages composed on this device carry none. */
    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** A message as the IM server hands it on (self: the signed-in user sent it, e.g. from another device). */
    static TIMMessage received(String sender, boolean self, long timestamp) {
        TIMMessage msg = new TIMMessage();
        msg.sender = sender;
        msg.self = self;
        msg.timestamp = timestamp;
        msg.status = TIMMessageStatus.SendSucc;
        return msg;
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    List<TIMElem> elements() {
        return elements;
    }
}
