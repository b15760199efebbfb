/*
 * Gift manager variant whose recipient list is the room's artists plus recent gift targets, held
 * in the shared GiftState items list, with ArtistPopup as its panel. Opening a gift type first
 * sends a room-check message.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.meshow.room.poplayout.ArtistPopup;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop2;
import com.galmeto.meshow.room.struct.ArtistInfo;

import java.util.ArrayList;

public class GiftListManager extends RoomGiftManager {

	public GiftListManager(Context context, View rootView, RoomCallbacks.GiftCallback giftCallback, RoomPopper popupHost, Dialog loadDialog, long roomId, int roomType, com.galmeto.kkcommon.room.RoomEventListener roomInfo) {
		super(context, rootView, giftCallback, popupHost, loadDialog, roomId, roomType, roomInfo);
	}

	@Override
	protected VertRoomGiftPop2 createGiftPanel() {
		return new ArtistPopup(context, popupHolder.getAnchorView());
	}

	/**
	 * Room user-info updates are ignored by this manager.
	 */
	@Override
	protected void updateGiftFromRoom(UserInfo2 userInfo2) {

	}

	@Override
	protected void showGiftType(int id) {
		String msg = MessageJson.requestRoomCheck();
		// The check message is sent before the base class switches the gift type.
		msgSink.sendMessage(msg);
		super.showGiftType(id);
	}

	public void updateGiftList(ArrayList<ArtistInfo> artistList) {
		// The list lives in a singleton, so any other holder of it sees it emptied and refilled.
		GiftState.getInstance().items.clear();
		for (ArtistInfo artist : artistList) {
			// Artists get user id 0 and are told apart by artistId.
			RoomMember roomMember = new RoomMember(0, artist.nickName, artist.poster);
			roomMember.artistId = artist.artistId;
			GiftState.getInstance().items.add(roomMember);
		}
		// A recent target is appended only if no entry matches both userId and artistId. For
		// example, a recent entry with userId 0 and artistId 7 is skipped when artist 7 is already
		// listed.
		for (RoomMember gift : recentGifts) {
			boolean isContain = false;
			for (RoomMember users : GiftState.getInstance().items) {
				if (gift.getUserId() == users.getUserId() && gift.artistId == users.artistId) {
					isContain = true;
					break;
				}
			}
			if (!isContain) {
				GiftState.getInstance().items.add(gift);
			}
		}
		if (giftPanel != null) {
			// The panel refresh is posted to the main looper, so this method can be called from
			// any thread.
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					giftPanel.refreshGiftList();
				}
			});
		}
	}

}
