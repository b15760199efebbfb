/*
 * Landscape gift panel that supplies the horizontal gift popup and keeps the shared GiftState in
 * step with the user on screen. When the shown user changes or the page is shown, it clears unused
 * gifts first. It then copies GiftState's gift info onto the user unless that info is silent, and
 * adds a RoomMember built from the user's birthday, country and location to GiftState.items once.
 * Gift updates from a room go to the user held by the UserInfoProvider instead of the room
 * argument.
 */
package com.galmeto.meshow.room.UI.hori;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.ShowListener;
import com.galmeto.meshow.room.poplayout.HoriRoomGiftPopup;

public class HoriGiftPanel extends BaseGiftPanel implements ShowListener {
    public HoriGiftPanel(Context context, View rootView, RoomCallbacks.GiftCallback sendCallback, RoomPopper popper, Dialog mHideViewDialog, long roomId, int selectConllection, RoomEventListener roomStateListener) {
        super(context, rootView, sendCallback, popper, mHideViewDialog, roomId, selectConllection, roomStateListener);
    }
    /**
     * Supplies the user that updateGiftFromRoom uses in place of its argument. It stays null until
     * setUserInfoProvider is called.
     */
    RoomCallbacks.UserInfoProvider listener;

    public void setUserInfoProvider(RoomCallbacks.UserInfoProvider listener) {
        this.listener = listener;
    }

    @Override
    protected HoriRoomGiftPopup createGiftPopup() {
        return new HoriRoomGiftPopup(context, popupHolder.getAnchorView());
    }

    @Override
    public void refreshPopup() {
        super.refreshPopup();
    }

    @Override
    public void onShowChanged(UserInfo2 userInfo) {
        // Runs before the null check, so leftovers from the previous user are cleared even when
        // userInfo is null.
        clearUnusedGifts();
        if (userInfo != null) {
            if (!GiftState.getInstance().giftInfo.isSilent) {
                copyGiftInfo(GiftState.getInstance().giftInfo, userInfo);
            }
            RoomMember roomMember = new RoomMember(userInfo.getBirthday(), userInfo.getCountry(), userInfo.getLocation());
            // The contains check keeps duplicates out, so showing the same user twice adds the
            // member only once.
            if (!GiftState.getInstance().items.contains(roomMember)) {
                GiftState.getInstance().items.add(roomMember);
            }
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        clearUnusedGifts();
        // Checks giftInfo for null here, but onShowChanged reads isSilent with no such check.
        if (roomInfo!=null && GiftState.getInstance().giftInfo != null && !GiftState.getInstance().giftInfo.isSilent) {
            copyGiftInfo(GiftState.getInstance().giftInfo, roomInfo);
        }

        // The member is recorded even when the gift info is silent and nothing was copied above.
        if (roomInfo != null) {
            RoomMember roomMember = new RoomMember(roomInfo.getBirthday(), roomInfo.getCountry(), roomInfo.getLocation());
            if (!GiftState.getInstance().items.contains(roomMember)) {
                GiftState.getInstance().items.add(roomMember);
            }
        }
    }

    @Override
    protected void updateGiftFromRoom(UserInfo2 roomInfo) {
        // The roomInfo argument is ignored. Nothing happens without a provider or when the
        // provider has no user.
        if (listener != null && listener.getUserInfo() != null) {
            super.updateGiftFromRoom(listener.getUserInfo());
        }
    }
}
