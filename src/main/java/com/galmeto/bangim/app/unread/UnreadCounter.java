package com.galmeto.bangim.app.unread;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galmeto.bangim.frame.core.sync.ConversationSyncManager;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unread private messages per conversation and in total. Follows the messages the IM reports
 * through ConversationSyncManager and tells its listeners, on the main thread, of every change.
 */
public class UnreadCounter implements Observer {

    private static UnreadCounter instance;

    /** Unread items counted apart from the IM conversations; cleared with clearAllUnread. */
    public int unreadTotal;

    private final Map<String, Long> counts = new HashMap<>();
    /** Custom message types of unread messages not yet consumed (see consumeReadFlag). */
    private final Set<Integer> readFlags = new HashSet<>();
    private final List<CountListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UnreadCounter() {
        ConversationSyncManager.getInstance().addObserver(this);
        refreshConversations();
    }

    /** The counter, made and filled from the IM's conversations on first use. */
    public static synchronized UnreadCounter initInstance() {
        if (instance == null) {
            instance = new UnreadCounter();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            ConversationSyncManager.getInstance().deleteObserver(instance);
            instance.listeners.clear();
            instance = null;
        }
    }

    public void addListener(CountListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CountListener listener) {
        listeners.remove(listener);
    }

    /** Counts every C2C conversation of the IM again. */
    public void refreshConversations() {
        List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
        synchronized (this) {
            counts.clear();
            for (TIMConversation conversation : conversations) {
                if (conversation.getType() == TIMConversationType.C2C && !TextUtils.isEmpty(conversation.getPeer())) {
                    putCount(conversation.getPeer(), new ConversationItem(conversation).getUnreadCount());
                }
            }
        }
        notifyChanged();
    }

    public void onConversationUpdated(ConversationItem conversation) {
        if (conversation == null || TextUtils.isEmpty(conversation.getPeer())) {
            return;
        }
        synchronized (this) {
            putCount(conversation.getPeer(), conversation.getUnreadCount());
        }
        notifyChanged();
    }

    /** A message changed its conversation; null stands for a change to the whole list. */
    public void onMessageUpdated(TIMMessage message) {
        if (message == null) {
            refreshConversations();
            return;
        }
        TIMConversation conversation = message.getConversation();
        if (conversation == null || TextUtils.isEmpty(conversation.getPeer())) {
            return;
        }
        synchronized (this) {
            putCount(conversation.getPeer(), new ConversationItem(conversation).getUnreadCount());
            if (!message.isSelf() && message.getElementCount() > 0 && message.getElement(0) instanceof TIMCustomElem) {
                int type = new CustomMessage(message).getCustomType();
                if (type > 0) {
                    readFlags.add(type);
                }
            }
        }
        notifyChanged();
    }

    public void onConversationRemoved(String peer) {
        synchronized (this) {
            counts.remove(peer);
        }
        notifyChanged();
    }

    public synchronized int getUnreadCount(String peer) {
        Long count = counts.get(peer);
        return count == null ? 0 : count.intValue();
    }

    public synchronized int getTotalUnread() {
        long total = 0;
        for (Long count : counts.values()) {
            total += count;
        }
        return (int) total;
    }

    /**
     * Whether an unread message of that custom type (e.g. 7, an order) came since the last call;
     * answers true once per such arrival.
     */
    public synchronized boolean consumeReadFlag(int type) {
        return readFlags.remove(type);
    }

    public void clearAllUnread() {
        synchronized (this) {
            counts.clear();
            readFlags.clear();
            unreadTotal = 0;
        }
        notifyChanged();
    }

    private void putCount(String peer, long count) {
        if (count > 0) {
            counts.put(peer, count);
        } else {
            counts.remove(peer);
        }
    }

    private void notifyChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int total = getTotalUnread();
                for (CountListener listener : listeners) {
                    listener.onCountChanged(total);
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data == null || data instanceof TIMMessage) {
            onMessageUpdated((TIMMessage) data);
        }
    }

    public interface CountListener {
        void onCountChanged(int total);
    }
}
