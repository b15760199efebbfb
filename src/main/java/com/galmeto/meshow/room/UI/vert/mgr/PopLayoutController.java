package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomContext;
import com.galmeto.meshow.room.poplayout.TextSwitchPopLayout;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop2;

/**
 * for {@link TextSwitchPopLayout}
 */
public class PopLayoutController extends RoomGiftManager {

	public PopLayoutController(Context context, View roomRoot, RoomCallbacks.GiftCallback control,
							   RoomPopper popView, Dialog exDialog, long roomId, int mode, RoomContext roomContext) {
		super(context, roomRoot, control, popView, exDialog, roomId, mode, roomContext);
	}

	@Override
	protected VertRoomGiftPop2 createPopLayout() {
		return new TextSwitchPopLayout(mode, popper.getAnchorView());
	}

	@Override
	public void setHidden(boolean hidden) {
		super.setHidden(hidden);
		// Showing again closes any text-switch popup left open while hidden.
		if (!hidden && popper != null && popper.isShowing()
				&& popper.getContent() instanceof TextSwitchPopLayout) {
			popper.dismiss();
		}
	}
}
