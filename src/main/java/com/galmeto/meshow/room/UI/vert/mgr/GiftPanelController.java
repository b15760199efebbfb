/*
 * Gift manager for a room in which the shown user becomes the gift target. onShowChanged and
 * onPageShown both copy gift info into the shared GiftState singleton unless it is locked. Both
 * also add the shown user or the room's user as a RoomMember to the shared item list, skipping
 * members it already contains. onShowChanged also records the target ID and pushes it to the
 * panel, which createGiftPanel builds as a TargetedPopLayout seeded with the same ID.
 * updateGiftFromRoom ignores its argument and uses the user from the provider set by setListener.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.room.poplayout.TargetedPopLayout;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop2;

public class GiftPanelController extends RoomGiftManager implements RoomEventListener.ShowListener{

	/**
	 * The last getBirthday value passed in by onShowChanged; zero until a user is shown.
	 */
	private long targetId;

	/**
	 * Supplies the user for updateGiftFromRoom. While it is unset or returns null, updates are
	 * skipped.
	 */
	RoomCallbacks.UserInfoProvider listener;

	public void setListener(RoomCallbacks.UserInfoProvider listener) {
		this.listener = listener;
	}

	public GiftPanelController(Context context, View roomRoot, RoomCallbacks.GiftCallback control, RoomPopper popView,
	                           Dialog exDialog, long roomId, int mode, com.galmeto.kkcommon.room.RoomEventListener roomContext) {
		super(context, roomRoot, control, popView, exDialog, roomId, mode, roomContext);
	}

	@Override
	protected VertRoomGiftPop2 createGiftPanel() {
		TargetedPopLayout targetedPopLayout = new TargetedPopLayout(context, popupHolder.getAnchorView());
		// The target is applied at creation because onShowChanged may run before the pop layout
		// exists.
		targetedPopLayout.setTargetId(targetId);
		return targetedPopLayout;
	}

	@Override
	public void refreshPopup() {
		super.refreshPopup();
	}

	@Override
	public void onShowChanged(UserInfo2 userInfo) {
		clearUnusedGifts();
		if (userInfo != null) {
			if (!GiftState.getInstance().giftInfo.locked) {
				copyGiftInfo(GiftState.getInstance().giftInfo, userInfo);
			}
			RoomMember member = new RoomMember(userInfo.getBirthday(), userInfo.getCountry(), userInfo.getLocation());
			// contains uses RoomMember's equals, so showing the same user again doesn't grow the
			// shared list.
			if (!GiftState.getInstance().items.contains(member)) {
				GiftState.getInstance().items.add(member);
			}
			targetId = userInfo.getBirthday();
			// The layout created in createGiftPanel is always a TargetedPopLayout, so this cast
			// holds.
			if (giftPanel != null) {
				((TargetedPopLayout) giftPanel).setTargetId(targetId);
			}
		}
	}

	@Override
	public void onPageShown() {
		super.onPageShown();
		clearUnusedGifts();
		// Unlike onShowChanged, this path checks that giftInfo is non-null before reading locked.
		if (roomInfo != null && GiftState.getInstance().giftInfo != null
				&& !GiftState.getInstance().giftInfo.locked) {
			copyGiftInfo(GiftState.getInstance().giftInfo, roomInfo);
		}
		// update target user
		if (roomInfo != null) {
			RoomMember member = new RoomMember(roomInfo.getBirthday(), roomInfo.getCountry(), roomInfo.getLocation());
			if (!GiftState.getInstance().items.contains(member)) {
				GiftState.getInstance().items.add(member);
			}
		}
	}

	@Override
	protected void updateGiftFromRoom(UserInfo2 user) {
		// The user argument is replaced by the provider's current user, so the update always
		// reflects whoever the provider reports.
		if (listener == null || listener.getUserInfo() == null) return;
		super.updateGiftFromRoom(listener.getUserInfo());
	}
}
