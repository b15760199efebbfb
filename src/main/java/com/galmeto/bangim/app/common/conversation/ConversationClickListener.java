/*
 * Callback that receives the list position of a clicked conversation item.
 */
package com.galmeto.bangim.app.common.conversation;

public interface ConversationClickListener {
    void onItemClick(int position);
}
