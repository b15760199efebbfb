/*
 * Gift popup that keeps its parent's view and resets only the shared GiftState page index when the
 * gift list is refreshed.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftState;

public class GiftPop extends VertRoomGiftPop2 {

	public GiftPop(Context context, View anchorView) {
		super(context, anchorView);
	}
	
	@Override
	public View createView() {
		return super.createView();

	}

	@Override
	protected void refreshGiftList2() {
		// Writes to the GiftState singleton, so every reader of that state sees page 0.
		GiftState.getInstance().page = 0;
	}
}
