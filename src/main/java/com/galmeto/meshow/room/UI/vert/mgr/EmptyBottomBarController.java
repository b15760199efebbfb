package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;

import com.galmeto.kkcommon.struct.GiftBundle;

public class EmptyBottomBarController extends BaseRoomPresenter implements RoomEventListener.HostListener {
    private final Context context;
    private boolean expanded;

    public EmptyBottomBarController(Context context) {
        this.context = context;
    }

    @Override
    public void onNewRoom(GiftBundle bundle) { }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }

    @Override
    public void onHostIdChanged(long hostUserId) {}

    @Override
    public void setGameDisabled(boolean isOpen) {
        this.expanded = isOpen;
    }
}
