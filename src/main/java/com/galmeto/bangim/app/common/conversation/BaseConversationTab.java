package com.galmeto.bangim.app.common.conversation;

import android.content.Context;
import android.os.Handler;
import android.widget.ArrayAdapter;

import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.bangim.frame.core.conversation.ConversationLoader;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.kkcommon.util.DebugLog;
import com.tencent.TIMConversationType;

import java.util.List;

/**
 * The adapter is set to not notify on change, so mutations only reach the view through
 * refreshAdapter or an explicit notifyDataSetChanged.
 */
public abstract class BaseConversationTab<T extends ArrayAdapter<ConversationItem>> implements ConversationTab {
    private final String TAG = BaseConversationTab.class.getSimpleName();
    protected T adapter;
    protected ConversationClickListener selectionListener;
    protected boolean attached = false;
    protected Handler handler;
    private ConversationLoader.ConversationLoadCallback deleteListener = new ConversationLoader.ConversationLoadCallback() {
        @Override
        public void onConversationDeleted(final ConversationItem conversation) {
            // The delete callback may arrive off the main thread, so adapter changes are posted to
            // the handler set in attach.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug(TAG, "onDelConversation");
                    adapter.remove(conversation);
                    refreshAdapter();
                }
            });
        }

        @Override
        public void onConversationUpdated(ConversationItem conversation) {

        }
    };

    public BaseConversationTab() {

    }

    public BaseConversationTab(T adapter) {
        this.adapter = adapter;
        // Batched edits such as the clear-and-add loop in onInitConversation then notify once
        // instead of per item.
        adapter.setNotifyOnChange(false);
    }

    @Override
    public void attach(ConversationClickListener listener, Context context) {
        DebugLog.verbose(TAG, "startAttach");
        selectionListener = listener;
        // Must come before registering with the manager, which may call back into this tab
        // straight away.
        handler = new Handler(context.getMainLooper());
        ConversationListManager.getInstance().addConversationTab(this);
        attached = true;
    }

    @Override
    public void onInitConversation(List<ConversationItem> list) {
        DebugLog.verbose(TAG, "onInitConversation : " + list.size());
        adapter.clear();
        for (ConversationItem conv : list) {
            if (accept(conv))
                adapter.add(conv);
        }
        adapter.notifyDataSetChanged();
    }

    public int getTotalUnreadCount() {
        int unread = 0;
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            ConversationItem conv = adapter.getItem(i);
            unread += conv.getUnreadCount();
        }
        return unread;
    }

    @Override
    public void onConversationUpdated(ConversationItem conversation) {
        if (accept(conversation)) {
            // Remove then add moves the updated conversation to the end; remove relies on
            // ConversationItem equality to find the old entry.
            adapter.remove(conversation);
            adapter.add(conversation);
            refreshAdapter();
        }
    }

    public abstract boolean accept(ConversationItem conv);

    @Override
    public void destroy() {
        DebugLog.verbose(TAG, "destroy");
        // Clears state before unregistering, so late manager callbacks can find a null adapter or
        // handler.
        attached = false;
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (selectionListener != null) {
            // Sends position 0 to the listener one last time before it is dropped.
            selectionListener.onItemClick(0);
            selectionListener = null;
        }
        ConversationListManager.getInstance().removeConversationTab(this);
        handler = null;
    }

    @Override
    public void selectItem(int position) {
        ConversationItem conv = adapter.getItem(position);
        String peer = conv.getPeer();
        // Selecting an item deletes that conversation; removal from the adapter follows
        // asynchronously through deleteListener.
        ConversationListManager.getInstance().deleteConversation(TIMConversationType.C2C, peer, deleteListener);
    }

    @Override
    public void refresh() {
        List<ConversationItem> list = ConversationListManager.getInstance().getConversations();
        if (list != null) {
            for (ConversationItem item : list) {
                item.markRead();
            }
        }
        UnreadCounter.initInstance().clearAllUnread();
        refreshAdapter();
    }
}
