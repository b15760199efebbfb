package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.ProgramVertFragment;

/**
 * Top panel where tapping the room info view closes the room.
 */
public class RoomInfoTapView extends RoomTopPanel<ProgramVertFragment.RoomCallback> {

	@Override
	public void bind(View rootView, final ProgramVertFragment.RoomCallback callback) {
		super.bind(rootView, callback);
		View view = rootView.findViewById(R.id.base_roominfo_view);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onClose();
				}
			});
		}
	}
}
