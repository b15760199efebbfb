/*
 * Gift manager whose panel is a GiftPop anchored to the popup holder's anchor view, and which
 * closes a GiftPop left showing when the manager is unhidden.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.meshow.room.poplayout.GiftPop;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop2;

/**
 * for {@link GiftPop}
 */
public class PopLayoutController extends RoomGiftManager {

	public PopLayoutController(Context context, View roomRoot, RoomCallbacks.GiftCallback control,
							   RoomPopper popView, Dialog exDialog, long roomId, int mode, RoomEventListener roomContext) {
		super(context, roomRoot, control, popView, exDialog, roomId, mode, roomContext);
	}

	@Override
	protected VertRoomGiftPop2 createGiftPanel() {
		return new GiftPop(context, popupHolder.getAnchorView());
	}

	@Override
	public void setHidden(boolean hidden) {
		super.setHidden(hidden);
		// Showing again closes any gift popup left open while hidden.
		if (!hidden && popupHolder != null && popupHolder.isShowing()
				&& popupHolder.getContent() instanceof GiftPop) {
			// Only GiftPop content is dismissed; other content sharing the popup holder stays
			// open.
			popupHolder.dismiss();
		}
	}
}
