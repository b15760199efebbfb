/*
 * Contract for a conversation view: the manager pushes whole lists through onInitConversation and
 * single changes through onConversationUpdated, and asks for redraws through refreshAdapter.
 */
package com.galmeto.bangim.app.common.conversation;

import android.content.Context;

import com.galmeto.bangim.frame.model.ConversationItem;

import java.util.List;

public interface ConversationTab {
    void attach(ConversationClickListener listener, Context context);

    void refreshAdapter();

    void onInitConversation(List<ConversationItem> conversations);

    void destroy();

    void onConversationUpdated(ConversationItem conversation);

    void selectItem(int position);

    void refresh();
}
