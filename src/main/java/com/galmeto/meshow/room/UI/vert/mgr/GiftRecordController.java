/*
 * Keeps a list of gift-record members in the GiftState singleton, so every holder of that state
 * sees the same entries. It also reports user switches through the roomCallback inherited from
 * RoomGiftManager, and the roomId it inherits is used to skip the room's own id on removal.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

public class GiftRecordController extends RoomGiftManager {


	public GiftRecordController(Context context, View view, RoomCallbacks.GiftCallback callback, RoomPopper popWebView, Dialog dialog, long roomId, int halllistEntrancelaoutTopMargin, RoomEventListener eventListener) {
		super(context, view, callback, popWebView, dialog, roomId,halllistEntrancelaoutTopMargin,eventListener);
	}


	public void setCurrentGift(RoomMember member) {
		if (member == null) return;
		// Only reports members whose id differs from the profile's, whose state is 2, and only
		// when the callback is a GiftCallbackWrapper.
		if (member.getUserId() != CommonSettings.getInstance().getProfileC()
				&& member.state == 2 && roomCallback instanceof RoomCallbacks.GiftCallbackWrapper) {
			((RoomCallbacks.GiftCallbackWrapper) roomCallback).onUserChanged(member.getUserId());
		}
	}

	public void addGiftRecord(RoomMember member) {
		if (member == null)
			return;
		// The shared list is created lazily, and contains() relies on RoomMember equality to skip
		// duplicates.
		if (GiftState.getInstance().items == null)
			GiftState.getInstance().items = new ArrayList<>();
		if (GiftState.getInstance().items.contains(member))
			return;
		GiftState.getInstance().items.add(member);
	}

	public void removeGiftRecord(long userId) {
		// Ids of zero or below and the room's own id are ignored.
		if(userId <= 0 || userId == roomId)
			return;
		if(GiftState.getInstance().items == null || GiftState.getInstance().items.size() == 0) {
			return;
		}
		// only the first matching record is considered
		for(RoomMember member: GiftState.getInstance().items){
			if(member != null && member.getUserId() == userId){
				// Silent members stay listed. Returning right after remove also stops the for-each
				// loop from advancing over a changed list, which would throw
				// ConcurrentModificationException.
				if(!member.isSilent){
					GiftState.getInstance().items.remove(member);
				}
				return;
			}
		}
	}
}
