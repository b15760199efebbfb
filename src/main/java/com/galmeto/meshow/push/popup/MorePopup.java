/*
 * A BaseMorePopup variant that inflates the live-buy push room layout and hides the game entry in
 * that layout.
 */
package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class MorePopup extends BaseMorePopup {

	public MorePopup(Context context, View anchorView,
			RoomCallbacks.RoomCallback listener, boolean fromGameLandscape) {
		super(context, anchorView, listener, fromGameLandscape);
	}

	@Override
	public View createView() {
		// The base class builds the view first; only then is the game entry looked up and hidden,
		// on every call.
		View contentView = super.createView();
		View game = contentView.findViewById(R.id.game_layout);
		game.setVisibility(View.GONE);
		return contentView;
	}

	@Override
	protected View inflateContentView() {
		// Supplies the live-buy layout in place of the base layout.
		return LayoutInflater.from(context).inflate(
				R.layout.kk_live_buy_push_room_pop_more_layout, null);
	}
}
