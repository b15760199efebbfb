/*
 * Runway manager for guest rooms: it shows a fixed guest-rank tip in the rank view and overrides
 * showRankMoney as a no-op.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.R;

public class GuestRankManager extends RunwayManager {

	public GuestRankManager(Context context, View rootView, Long roomId, int roomType, RoomCallbacks.RankListener rankListener) {
		super(context, rootView, roomId, roomType, rankListener);
		// The tip is set once, after the base constructor has built the views.
		resetHotInfo();
	}

	private void resetHotInfo() {
		getRunwayRankView().setText(R.string.kk_room_gusest_rank_tip);
	}

	/**
	 * Empty, so the base showRankMoney is not run.
	 */
	@Override
	public void showRankMoney(long rankMoney) {
	}
}
