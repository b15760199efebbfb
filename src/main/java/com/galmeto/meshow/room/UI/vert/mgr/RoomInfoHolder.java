/*
 * Keeps the latest room bundle passed to onNewRoom, and the context given at construction, in
 * package-visible fields for other code to read.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;

import com.galmeto.kkcommon.struct.GiftBundle;

public class RoomInfoHolder extends BaseRoomPresenter {
    GiftBundle roomInfo;
    Context context;

    public RoomInfoHolder(Context context) {
        this.context = context;
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        this.roomInfo=roomInfo;
    }
}
