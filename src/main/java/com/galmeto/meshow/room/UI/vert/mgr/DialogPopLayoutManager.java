package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.meshow.room.poplayout.GiftPop;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop2;

/**
 * Room gift manager for the dialog-style pop layout.
 * <p>
 * Extends {@link RoomGiftManager} and builds a {@link GiftPop}
 * as its gift pop layout.
 */
public class DialogPopLayoutManager extends RoomGiftManager {

    public DialogPopLayoutManager(Context context, View bottomBar, RoomCallbacks.GiftCallback roomControl,
                                  RoomPopper parentPopWin, Dialog dialog, long roomId,
                                  int websocketOnoff, RoomEventListener listener) {
        super(context, bottomBar, roomControl, parentPopWin, dialog, roomId, websocketOnoff, listener);
    }

    @Override
    protected VertRoomGiftPop2 createGiftPanel() {
        // Needs popupHolder to be set by the superclass constructor before this method is called.
        return new GiftPop(context,
                popupHolder.getAnchorView());
    }
}
