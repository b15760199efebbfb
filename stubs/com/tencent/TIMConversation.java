// Stand-in for the IM SDK's TIMConversation: a conversation with one peer, whose messages TIMManager keeps.
package com.tencent;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    /** A one-to-one conversation with the given peer. */
    public TIMConversation(String peer) {
        this(TIMConversationType.C2C, peer);
    }

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Same as getPeer. */
    public String getIdentifer() {
        return peer;
    }

    /** Messages from others that came after the last setReadMessage. */
    public long getUnreadMessageNum() {
        return TIMManager.getInstance().unreadCount(this);
    }

    public void setReadMessage() {
        TIMManager.getInstance().markRead(this);
    }

    /**
     * Stores the message in this conversation at once, with status Sending, then completes it
     * later on the main thread: SendSucc and onSuccess, after which the message listeners get it;
     * or SendFail and onError when an image element's file cannot be read.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        TIMManager.getInstance().send(this, msg, callback);
    }

    /** Drops every stored message of this conversation; onSuccess follows on the main thread. */
    public void deleteLocalMessage(TIMCallBack callback) {
        TIMManager.getInstance().deleteMessages(this, callback);
    }

    /**
     * Hands over, on the main thread, up to count stored messages sent before lastMsg (null: the
     * newest ones), newest first.
     */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<java.util.List<TIMMessage>> callback) {
        TIMManager.getInstance().localMessages(this, count, lastMsg, callback);
    }

    String key() {
        return type + ":" + peer;
    }
}
