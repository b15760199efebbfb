/*
 * Base task logic that registers itself with MessageCenter and owns a PendingRequestQueue; release
 * unregisters it and flushes the queued requests.
 */
package com.galmeto.meshow.goldtask;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

/**
 * 任务逻辑基类
 */
public abstract class GoldTaskBase implements MessageCenter.MessageListener {
    protected String registerKey;
    protected PendingRequestQueue snsHelper;

    public GoldTaskBase() {
        snsHelper = new PendingRequestQueue();
        registerKey = MessageCenter.getInstance().registerListener(this);

    }

    // 子类可重写
    @Override
    public void onMsg(AppMessage msg) {

    }

    // 子类扩展
    public void release() {
        // Subclasses that override release must call super to keep this unregistration and flush.
        if (registerKey != null) {
            MessageCenter.getInstance().unregisterListener(registerKey);
        }
        snsHelper.flushRequests();
    }
}
