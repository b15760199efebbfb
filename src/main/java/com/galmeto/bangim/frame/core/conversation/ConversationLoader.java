package com.galmeto.bangim.frame.core.conversation;

import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.DbHolder;
import com.galmeto.bangim.app.common.userinfo.SessionListParser;
import com.galmeto.bangim.app.common.userinfo.SessionListTask;
import com.galmeto.bangim.frame.callback.ConversationListener;
import com.galmeto.bangim.frame.core.sync.ConversationSyncManager;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Feeds a ConversationListener: the conversation list (with the server's session list merged in
 * and its pinned sessions stored), and every message change ConversationSyncManager reports.
 */
public class ConversationLoader implements Observer {

    private static final String TAG = ConversationLoader.class.getSimpleName();

    private ConversationListener view;

    public ConversationLoader(ConversationListener view) {
        this.view = view;
        ConversationSyncManager.getInstance().addObserver(this);
    }

    /**
     * Asks the server for the user's sessions, stores which are pinned, and then hands the
     * conversations to the view, then their last messages, then onRefresh; a failed request still
     * hands over the local ones.
     */
    public void loadConversations(long userId, String token) {
        TaskRegistry.getInstance().submit(new SessionListTask(userId, token, new ResultCallback<SessionListParser>() {
            @Override
            public void onResult(SessionListParser parser) {
                if (parser.getCode() == 0) {
                    DbHolder.getDatabase().setConversationTopList(parser.sessionIds);
                    for (Long sessionId : parser.generalSessionIds) {
                        TIMManager.getInstance().getConversation(TIMConversationType.C2C, ChatUtils.toImId(sessionId));
                    }
                } else {
                    ImLogger.error(TAG, "session list failed : " + parser.getCode());
                }
                ConversationListener listener = view;
                if (listener != null) {
                    List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
                    listener.onConversationsUpdated(conversations);
                    handLastMessages(conversations, 0);
                }
            }
        }));
    }

    /**
     * Hands the view each conversation's newest stored message (read as its chat reads them), its
     * last message, one conversation after the other from index on; then onRefresh.
     */
    private void handLastMessages(final List<TIMConversation> conversations, final int index) {
        if (view == null) {
            return;
        }
        if (index == conversations.size()) {
            view.onRefresh();
            return;
        }
        conversations.get(index).getLocalMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                handLastMessages(conversations, index + 1);
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                if (!messages.isEmpty() && view != null) {
                    view.onMessageUpdated(messages.get(0));
                }
                handLastMessages(conversations, index + 1);
            }
        });
    }

    /** Deletes the conversation with its messages. */
    public void deleteConversation(TIMConversationType type, String peer, ConversationLoadCallback callback) {
        ConversationItem item = new ConversationItem(TIMManager.getInstance().getConversation(type, peer));
        if (TIMManager.getInstance().deleteConversation(type, peer)) {
            if (view != null) {
                view.onConversationRemoved(peer);
            }
            if (callback != null) {
                callback.onConversationDeleted(item);
            }
        } else if (callback != null) {
            callback.onConversationUpdated(item);
        }
    }

    /** Marks every conversation read; the lists and counts follow through ConversationSyncManager. */
    public void clear() {
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            conversation.setReadMessage();
        }
        ConversationSyncManager.getInstance().syncMessage(null);
    }

    public void release() {
        ConversationSyncManager.getInstance().deleteObserver(this);
        view = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        ConversationListener listener = view;
        if (listener != null && (data == null || data instanceof TIMMessage)) {
            listener.onMessageUpdated((TIMMessage) data);
        }
    }

    /** Outcome of deleteConversation. */
    public interface ConversationLoadCallback {
        void onConversationDeleted(ConversationItem conversation);

        /** The conversation could not be deleted and stays as it is. */
        void onConversationUpdated(ConversationItem conversation);
    }
}
