package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

/**
 * Gift pop layout whose gifts go to a chosen user (the program room's current show user) rather
 * than the room owner; the nobility button opens the shop for that user once one is set.
 */
public class TargetedPopLayout extends VertRoomGiftPop2 {

    private long targetId;

    public TargetedPopLayout(Context context, View anchorView) {
        super(context, anchorView);
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * The target user's id; the room id while no target is set.
     */
    @Override
    protected long getUserId() {
        return targetId > 0 ? targetId : super.getUserId();
    }
}
