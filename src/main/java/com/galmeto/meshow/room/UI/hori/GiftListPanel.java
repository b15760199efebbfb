/*
 * Gift panel variant that uses a BalancePopup, sends a room check after each show, and keeps the
 * receiver list in GiftState. The list is built from artists plus recent receivers, and the panel
 * is refreshed on the main thread.
 */
package com.galmeto.meshow.room.UI.hori;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.poplayout.BalancePopup;
import com.galmeto.meshow.room.poplayout.HoriRoomGiftPopup;
import com.galmeto.meshow.room.struct.ArtistInfo;

import java.util.ArrayList;

public class GiftListPanel extends BaseGiftPanel {
    public GiftListPanel(Context context, View anchorView, RoomCallbacks.GiftCallback callback, RoomPopper popper, Dialog dialog, long roomId, int roomMode, RoomEventListener listener) {
        super(context, anchorView, callback, popper, dialog, roomId, roomMode, listener);
    }

    @Override
    protected HoriRoomGiftPopup createGiftPopup() {
        // Supplies the popup used when the base class first creates the panel.
        return new BalancePopup(context, popupHolder.getAnchorView());
    }

    @Override
    protected void updateGiftFromRoom(UserInfo2 gift) {

    }

    @Override
    protected void showGiftType(int mode) {
        super.showGiftType(mode);
        // The check is sent after the base call even when the base returned early without showing.
        String jsonMessage2 = MessageJson.requestRoomCheck();
        msgSink.sendMessage(jsonMessage2);
    }

    /**
     * 设置收礼人列表
     */
    public void setGiftList(ArrayList<ArtistInfo> list) {
        // The shared list is rebuilt: each artist becomes a member with user id 0 that carries its
        // artist id, nickname and poster.
        GiftState.getInstance().items.clear();
        for (ArtistInfo artistobj : list) {
            RoomMember roomMember = new RoomMember(0, artistobj.nickName, artistobj.poster);
            roomMember.artistId = artistobj.artistId;
            GiftState.getInstance().items.add(roomMember);
        }
        // A recent receiver is appended unless one with the same user id and artist id is already
        // present. For example, a recent member with user id 0 and artist id 5 is skipped when
        // artist 5 is in the list.
        for (RoomMember gift : recentGifts) {
            boolean exist = false;
            for (RoomMember item : GiftState.getInstance().items) {
                if (gift.getUserId() == item.getUserId() && gift.artistId == item.artistId) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                GiftState.getInstance().items.add(gift);
            }
        }
        if (giftPanel != null) {
            // The refresh is posted to the main looper, so setGiftList can be called from any
            // thread.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    giftPanel.refreshReceiver();
                }
            });
        }
    }
}
