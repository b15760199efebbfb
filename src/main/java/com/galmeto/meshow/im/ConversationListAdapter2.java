/*
 * Builds the conversation list shown in the IM panel from ConversationListManager, keeping one
 * shared instance that bind can point at a new adapter and new panel options. refreshAdapter first
 * picks a target user: the manager's user id, or the login uid when that id is not positive. It
 * then clears the adapter and keeps the items that accept lets through. The target's conversation
 * is pinned, and the other items take their pin state from the database. If the target has no
 * conversation, a pinned placeholder is added. The list is sorted with conversationComparator,
 * handed to the adapter, and a refresh is posted on the handler. The total unread count then goes
 * to selectionListener. accept reads the static panel options, so they must be set (by the
 * constructor or bind) before a refresh.
 */
package com.galmeto.meshow.im;

import com.galmeto.bangim.ImAccountRange;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.DbHolder;
import com.galmeto.bangim.app.common.conversation.BaseConversationTab;
import com.galmeto.bangim.app.common.conversation.ConversationListManager;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.tencent.TIMConversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationListAdapter2 extends BaseConversationTab<ConversationListAdapter> {
    public static final String TAG = ConversationListAdapter2.class.getSimpleName();
    /**
     * IM user id of the target, recomputed on every refresh; zero or less means no target, which
     * turns off both the placeholder and the target-first ordering in the comparator.
     */
    private long targetId;


    private static ConversationListAdapter2 instance;

    /**
     * Double-checked locking on the class object: only the first call's arguments build the
     * instance, and later calls return it unchanged and ignore their arguments, so bind must be
     * used to switch the adapter or options.
     */
    public static ConversationListAdapter2 getInstance(ConversationListAdapter a, ImChatPanel.ImPanelOptions c) {
        if (instance == null) {
            synchronized (ConversationListAdapter2.class) {
                if (instance == null) {
                    instance = new ConversationListAdapter2(a, c);
                }
            }
        }
        return instance;
    }

    @Override
    public void destroy() {
        super.destroy();
        // The options are static, so after destroy, bind (or a fresh instance) has to set them
        // again before accept is used.
        panelOptions = null;
    }

    public void bind(ConversationListAdapter a, ImChatPanel.ImPanelOptions c) {
        adapter = a;
        panelOptions = c;
    }

    /**
     * Static, so it is shared at class level; the constructor, bind and destroy all write it and
     * accept reads it.
     */
    private static ImChatPanel.ImPanelOptions panelOptions;

    private ConversationListAdapter2(ConversationListAdapter a, ImChatPanel.ImPanelOptions c) {
        super(a);
        panelOptions = c;
    }

    @Override
    public boolean accept(ConversationItem item) {
        // With input shown every conversation passes; otherwise peers flagged by
        // ImAccountRange.isBlockedId are dropped.
        return panelOptions.showInput ||
                !ImAccountRange.isBlockedId(item.getPeer());
    }

    private int unreadCount;

    @Override
    public void refreshAdapter() {

        DebugLog.debug(TAG, "refresh");
        // Example: getUserId returns 0 and the login uid is 5, so the target becomes 5 and
        // conversation 5 is forced to the top.
        targetId = ConversationListManager.getInstance().getUserId() > 0 ?
                ConversationListManager.getInstance().getUserId() :
                ConversationListManager.getInstance().getLoginUid();
        unreadCount = ConversationListManager.getInstance().getLoginPlatform();

        List<ConversationItem> list = ConversationListManager.getInstance().getConversations();

        List<ConversationItem> l2 = new ArrayList<>();
        // When either is null the list is left untouched, but the selection listener below is
        // still told the unread total.
        if (list != null && adapter != null) {

            // Cleared before rebuilding so that repeated refreshes do not add the same items
            // twice.
            adapter.clear();
            for (ConversationItem item : list) {
                if (accept(item)) {
                    if (ChatUtils.parseImId(item.getPeer()) == targetId) {
                        item.setPinned(true);
                    }
                    else {

                        item.setPinned(DbHolder.getDatabase().isConversationTop(item.getPeer()));
                    }
                    l2.add(item);
                }
            }

            // Without a conversation for the target yet, add a pinned placeholder entry
            if (targetId > 0) {
                boolean targetFound = false;
                for (ConversationItem item : l2) {
                    if (ChatUtils.parseImId(item.getPeer()) == targetId) {
                        targetFound = true;
                        break;
                    }
                }
                // A target equal to the bound market id counts as found, so it never gets a
                // placeholder entry.
                boolean isMarket = targetId == AppSettings.getInstance().getBindingMarket();
                targetFound = isMarket ? true : targetFound;
                if (!targetFound && targetId > 0) {

                    TIMConversation conversation = new TIMConversation(ChatUtils.toImId(targetId));
                    ConversationItem ci = new ConversationItem(conversation) {
                        @Override
                        public CharSequence getSummary() {
                            // The placeholder has no messages, so its summary is a fixed resource
                            // string instead of a last message.
                            return ResUtil.getStringById(R.string.kk_room_chat_to_actor);
                        }
                    };
                    ci.setPeer(ChatUtils.toImId(targetId));
                    ci.setPinned(true);
                    l2.add(ci);
                }
            }


            // Sorting happens after the placeholder is added, so the comparator moves it to the
            // head of the list.
            Collections.sort(l2, conversationComparator);
            if (adapter != null) {
                adapter.addAll(l2);
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is checked again inside the posted task because bind or
                        // other code may change the field before the task runs.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        if (selectionListener != null) {
            selectionListener.onItemClick(getTotalUnreadCount());
        }
    }

    /**
     * Order: the target first, then pinned before unpinned, then larger sort key first. Items
     * with the same pin state and sort key compare as equal.
     */
    Comparator<ConversationItem> conversationComparator = new Comparator<ConversationItem>() {
        @Override
        public int compare(ConversationItem o1, ConversationItem o2) {
            // Starts at 1 so that when only o2 is the target, o1 sorts after it. Example: target
            // 7, o1 peer 3 pinned, o2 peer 7: result 1, so o2 comes first even though o1 is
            // pinned.
            int result = 1;
            // targetId is read at compare time, so the order follows the target chosen by the last
            // refresh.
            if (targetId > 0) {
                // Both items being the target compare as equal.
                if (targetId == ChatUtils.parseImId(o2.getPeer()))
                    return targetId == ChatUtils.parseImId(o1.getPeer()) ? 0 : result;
                if (targetId == ChatUtils.parseImId(o1.getPeer()))
                    return -1;
            }
            if (o1.isPinned() && !o2.isPinned())
                result = -1;
            else if (!o1.isPinned() && o2.isPinned())
                result = 1;
            else if (o1.getSortKey() < o2.getSortKey())
                result = 1;
            else if (o1.getSortKey() > o2.getSortKey())
                result = -1;
            else
                result = 0;
            return result;
        }
    };
}
