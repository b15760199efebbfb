/*
 * MicViewHelper variant whose view is a GuardExitView, with the guard part hidden once the base
 * constructor has created the view.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.meshow.room.UI.vert.VertRoomFragment;
import com.galmeto.meshow.room.UI.vert.mgr.view.GuardExitView;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomViewHolder;

public class SideBarManager extends MicViewHelper {
 
	
	public SideBarManager(RoomView mRoomView, Context context, View baseRoom, VertRoomFragment.RoomCloseCallback callback) {
		super(mRoomView, context, baseRoom, callback);
		// The cast depends on createView returning the GuardExitView from createView4.
		if (view != null) {
			((GuardExitView) view).hideGuard();
		}
	}


	@Override
	protected GuardExitView createView4() {
		return new GuardExitView();
	}


	/**
	 * Delegates to createView4, so overriding createView4 changes the view used here too.
	 */
	@Override
	protected RoomViewHolder createView() {
		return createView4();
	}

}
