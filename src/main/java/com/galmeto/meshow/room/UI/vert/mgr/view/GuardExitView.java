/*
 * Adds a guard button to the exit panel that asks the room to close through onCloseRequest, and
 * lets callers hide it; a layout without the button is skipped.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.VertRoomFragment;

public class GuardExitView extends ExitTipView<VertRoomFragment.RoomCloseCallback> {
	private View guardButton;

	@Override
	public void bind(View rootView, final VertRoomFragment.RoomCloseCallback callback) {
		super.bind(rootView, callback);
		guardButton = rootView.findViewById(R.id.btn_guard);
		if (guardButton != null) {
			guardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onCloseRequest();
				}
			});
		}
	}

	public void hideGuard() {
		if (guardButton != null) {
			guardButton.setVisibility(View.GONE);
		}
	}
}
