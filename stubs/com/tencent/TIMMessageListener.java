// Stand-in for the IM SDK's TIMMessageListener: told of new messages in the store.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /** Answers true to keep the messages from the listeners registered after this one. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
