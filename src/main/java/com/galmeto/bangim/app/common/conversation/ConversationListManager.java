/*
 * Holds the process-wide list of one-to-one conversations and fans changes out to registered
 * ConversationTab views and ConversationDataListeners. A ConversationLoader built in the
 * constructor loads conversations and reports back through the ConversationListener methods.
 * refreshData runs at construction when already logged in and again on each login success.
 * onConversationsUpdated rebuilds the list, onMessageUpdated replaces one item and pushes it to
 * the tabs, and onRefresh clears the static loading flag and notifies data listeners. destroy
 * tears down the tabs, the login listener and the loader and drops the instance, so the next
 * getInstance builds a fresh manager.
 */
package com.galmeto.bangim.app.common.conversation;

import android.text.TextUtils;

import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.bangim.frame.callback.ConversationListener;
import com.galmeto.bangim.frame.core.conversation.ConversationLoader;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.bangim.frame.model.Message2;
import com.galmeto.bangim.frame.model.MessageFactory;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.List;

public class ConversationListManager implements ImLoginManager.LoginListener, ConversationListener, MessageCenter.MessageListener {

    private static final String TAG = ConversationListManager.class.getSimpleName();
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ConversationListManager instance;
    private ArrayList<ConversationTab> tabs = new ArrayList<ConversationTab>();
    /**
     * Updated items are removed and re-added at the end. Finding the old entry relies on
     * ConversationItem equality.
     */
    private ArrayList<ConversationItem> conversations = new ArrayList<>();
    private ConversationLoader conversationManager;
    private GiftBundle currentUser;
    private long userId;
    private String listenerKey;
    /**
     * Set true by refreshData and false by onRefresh; static, so it is shared across instances.
     */
    public static boolean loading = false;
    private ArrayList<ConversationDataListener> dataListeners = new ArrayList<>();

    /**
     * Duplicates are ignored, so a listener is notified at most once per onRefresh.
     */
    public void addDataListener(ConversationDataListener listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(ConversationDataListener listener) {
        dataListeners.remove(listener);
    }

    /**
     * Listeners are registered before the first load, so a login that completes later still
     * triggers refreshData through onLoginSuccess.
     */
    private ConversationListManager() {
        ImLogger.verbose(TAG, "new ConversationListManager:" + this);
        conversationManager = new ConversationLoader(this);

        listenerKey = MessageCenter.getInstance().registerListener(this);
        ImLoginManager.getInstance().addListener(this);

        if (ImLoginManager.getInstance().isLoggedIn()) {
            ImLogger.verbose(TAG, ">>getConversation");
            refreshData();
        }
    }

    private void prepareSystemMessage() {
        ImLogger.verbose(TAG, "preAddSystemMessage");
    }

    /**
     * The lock is taken only while no instance exists; the second null check stops two threads
     * from both constructing one.
     */
    public static ConversationListManager getInstance() {
        ImLogger.verbose(TAG, "getInstance:" + (instance));
        if (instance == null) {
            synchronized (ConversationListManager.class) {
                if (instance == null) {
                    instance = new ConversationListManager();
                }
            }
        }
        return instance;
    }

    /**
     * A newly added tab is refreshed at once; adding the same tab again only logs.
     */
    public void addConversationTab(ConversationTab tab) {
        ImLogger.verbose(TAG, "addConversationTab " + tab);
        if (!tabs.contains(tab)) {
            ImLogger.verbose(TAG, "add  " + tab);
            tabs.add(tab);
            tab.refreshAdapter();
        } else {
            ImLogger.verbose(TAG, "has contains  " + tab);
        }
    }

    public void removeConversationTab(ConversationTab tab) {
        ImLogger.verbose(TAG, "removeConversationTab " + this);
        tabs.remove(tab);
    }

    /**
     * Tab.destroy calls removeConversationTab, so the loop walks a copy of the list and every tab
     * is destroyed before the final clear.
     */
    public void destroy() {
        if (tabs != null) {
            ArrayList<ConversationTab> copy = new ArrayList<ConversationTab>(tabs);
            for (int i = 0; i < copy.size(); i++) {
                if (copy.get(i) != null) {
                    copy.get(i).destroy();
                }
            }
            tabs.clear();
        }
        // Only the login listener is removed here; the MessageCenter registration made in the
        // constructor is not touched.
        if (instance != null) {
            ImLoginManager.getInstance().removeListener(instance);
        }
        conversations.clear();
        currentUser = null;
        ImLogger.verbose(TAG, "destroy : " + instance);

        if (conversationManager != null) {
            conversationManager.release();
        }
        // After this, getInstance constructs a new manager, which registers its listeners again
        // and reloads if logged in.
        instance = null;
    }

    /**
     * Wraps the caller's callback so the local list drops the deleted item before the caller hears
     * about it.
     */
    public void deleteConversation(final TIMConversationType type, final String peer, final ConversationLoader.ConversationLoadCallback callback) {
        conversationManager.deleteConversation(type, peer, new ConversationLoader.ConversationLoadCallback() {
            @Override
            public void onConversationDeleted(ConversationItem conversation) {
                if (conversation != null) {
                    conversations.remove(conversation);
                }
                if (callback != null) {
                    callback.onConversationDeleted(conversation);
                }

                // Runs even when the loader reports a null conversation, so the unread count for
                // the peer is always cleared.
                UnreadCounter.initInstance().onConversationRemoved(peer);
            }

            @Override
            public void onConversationUpdated(ConversationItem conversation) {
                if (callback != null) {
                    callback.onConversationUpdated(conversation);
                }
            }
        });
    }

    @Override
    public void onConversationsUpdated(List<TIMConversation> conversations) {
        ImLogger.verbose(TAG, "initView : " + conversations.size() + this);
        this.conversations.clear();
        for (TIMConversation conv : conversations) {
            switch (conv.getType()) {
                case C2C:
                    if (!TextUtils.isEmpty(conv.getPeer())) {
                        ConversationItem convObj = new ConversationItem(conv);
                        this.conversations.add(convObj);
                    }
                    break;
                default:
                    break;
            }
        }
        prepareSystemMessage();
        for (ConversationTab tab : tabs) {
            tab.onInitConversation(this.conversations);
        }

    }

    @Override
    public void onMessageUpdated(final TIMMessage message) {
        ImLogger.verbose(TAG, "updateMessage " + message + " , " + this);
        // A null message means "redraw only": tabs refresh their adapters and the list is left
        // unchanged.
        if (message == null) {
            ImLogger.verbose(TAG, "updateMessage refreshTabs size: " + tabs.size());
            for (ConversationTab tab : tabs) {
                tab.refreshAdapter();
            }
            return;
        }
        ImLogger.info(TAG, "parse : " + message.getConversation().getType());
        ImLogger.info(TAG, "getPeer : " + message.getConversation().getPeer());
        ImLogger.info(TAG, "getIdentifer : " + message.getConversation().getIdentifer());
        // Messages whose conversation has an empty peer are ignored, matching the filter in
        // onConversationsUpdated.
        if (TextUtils.isEmpty(message.getConversation().getPeer())) return;
        ImLogger.info(TAG, "getUnreadMessageNum : " + message.getConversation().getUnreadMessageNum());
        ConversationItem convObj = new ConversationItem(message.getConversation());
        convObj.setLastMessage(MessageFactory.create(message));
        ImLogger.info(TAG, "getLastMsg : " + convObj.getSummary());
        // Removing and re-adding moves the conversation to the end of the list with its new last
        // message.
        conversations.remove(convObj);
        conversations.add(convObj);
        ImLogger.verbose(TAG, "updateMessage Tab.onMessage size:" + tabs.size());
        for (ConversationTab tab : tabs) {
            tab.onConversationUpdated(convObj);
        }
    }

    /**
     * A revoke is handled like an update, so the item's summary is rebuilt from the revoked
     * message.
     */
    @Override
    public void onMessageRevoked(final TIMMessage message) {
        onMessageUpdated(message);
    }

    @Override
    public void onClear() {
        ImLogger.verbose(TAG, "updateFriendshipMessage ");
    }

    @Override
    public void onGroupInfoUpdated(TIMGroupCacheInfo info) {
    }


    @Override
    public void onConversationRemoved(String identify) {
        ImLogger.verbose(TAG, "removeConversation " + identify);
    }

    /**
     * Signals that a load started by refreshData has finished. Listeners are walked by index, in
     * the order they were added.
     */
    @Override
    public void onRefresh() {
        ImLogger.debug(TAG, "initDataComplete");
        loading = false;
        for (int i = 0; i < dataListeners.size(); i++) {
            dataListeners.get(i).onDataReady();
        }
    }

    /**
     * Loads with the profile and token currently stored in CommonSettings; results arrive through
     * onConversationsUpdated and onRefresh.
     */
    public void refreshData() {
        ImLogger.debug(TAG, "refreshData");
        loading = true;
        conversationManager.loadConversations(CommonSettings.getInstance().getProfileC(),
                CommonSettings.getInstance().getToken());
    }

    /**
     * Updates the stored item as onMessageUpdated does but notifies no tab, so views change only
     * on their next refresh.
     */
    public void refreshMessage(TIMMessage message) {
        ImLogger.debug(TAG, "refreshMessage");
        if (TextUtils.isEmpty(message.getConversation().getPeer())) return;
        ConversationItem convObj = new ConversationItem(message.getConversation());
        convObj.setLastMessage(MessageFactory.create(message));
        conversations.remove(convObj);
        conversations.add(convObj);
    }

    /**
     * Clears the last message of every item whose peer matches, then refreshes all tabs.
     */
    public void refreshLastMessage(String im_id) {
        ImLogger.verbose(TAG, "refreshLastMessage " + im_id);
        for (ConversationItem convObj : conversations) {
            if (convObj.getPeer().equals(im_id)) {
                convObj.setLastMessage((Message2) null);
            }
        }
        for (ConversationTab tab : tabs) {
            tab.refreshAdapter();
        }
    }

    @Override
    public void onLoginSuccess() {
        ImLogger.debug(TAG, "onLoginSuccess");
        refreshData();
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public synchronized void onMsg(AppMessage msg) {
        switch (msg.getMessageType()) {
            case 10003001:
            case 10003002:
                if (msg.getRc() == 0) {
                    for (ConversationTab tab : tabs) {
                        tab.onInitConversation(conversations);
                        tab.refreshAdapter();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onForceOffline2() {

    }

    /**
     * Returns the live list, so a caller's changes affect what tabs receive.
     */
    public ArrayList<ConversationItem> getConversations() {
        return conversations;
    }

    /**
     * Later updates modify the list passed in here.
     */
    public void setConversations(ArrayList<ConversationItem> conversations) {
        this.conversations = conversations;
    }

    public synchronized void setCurrentUser(GiftBundle user) {
        currentUser = user;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return this.userId;
    }

    /**
     * getUserId and getLoginUid read separate fields; after this call both report -1.
     */
    public void clearUser() {
        currentUser = null;
        this.userId = -1; // 清空用户id
    }

    public long getLoginUid() {
        // -1 when no current user has been set.
        return currentUser != null ? currentUser.getUserId() : -1;
    }

    public int getLoginPlatform() {
        return currentUser != null ? currentUser.getPlatform() : -1;
    }

    /**
     * Called from onRefresh once a conversation load has finished.
     */
    public interface ConversationDataListener {
        void onDataReady();
    }
}
