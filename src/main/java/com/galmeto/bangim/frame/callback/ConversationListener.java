/*
 * Callback contract for conversation-list events: whole-list updates, single new messages, removal
 * of one peer's conversation or of all of them, refresh requests, revoked messages and group info
 * changes.
 */
package com.galmeto.bangim.frame.callback;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * 功能描述  会话监听
 */

public interface ConversationListener {
    //会话更新
    public void onConversationsUpdated(List<TIMConversation> conversations);
    //新消息通知
    public void onMessageUpdated(TIMMessage msg);
    //会话被删除
    public void onConversationRemoved(String peer);
    //刷新会话列表
    public void onRefresh();
    //所有会话被删除
    public void onClear();
    public void onMessageRevoked(TIMMessage locator);
    //群信息更新
    public void onGroupInfoUpdated(TIMGroupCacheInfo info);
}
