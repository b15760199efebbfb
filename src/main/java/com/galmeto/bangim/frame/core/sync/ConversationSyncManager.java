package com.galmeto.bangim.frame.core.sync;

import com.tencent.TIMMessage;

import java.util.Observable;

/**
 * Tells its observers of each message that changed a conversation (the message itself), or of a
 * change to the whole list (null).
 */
public class ConversationSyncManager extends Observable {

    private static ConversationSyncManager instance;

    private ConversationSyncManager() {
    }

    public static synchronized ConversationSyncManager getInstance() {
        if (instance == null) {
            instance = new ConversationSyncManager();
        }
        return instance;
    }

    public void syncMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
