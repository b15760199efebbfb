/*
 * Adds to the danmu toggle binding a click on the room info area that calls onTaskStart; when the
 * layout has no such view, no listener is set.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.hori.popup.DanmuToggleController;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class RoomInfoClickView extends DanmuToggleController {

	@Override
	public void bind(View rootView, final RoomCallbacks.VertTaskOwner callback) {
		super.bind(rootView, callback);

		View view = rootView.findViewById(R.id.base_roominfo_view);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onTaskStart();
				}
			});
		}
	}
}
