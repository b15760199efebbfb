/*
 * Contract for asking whether the conversation with a given identity is pinned.
 */
package com.galmeto.bangim.app.common.conversationcheck;

public interface ConversationTopChecker {

    boolean isConversationTop(String identify);

}
