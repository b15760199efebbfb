package com.galmeto.kkcommon;

import android.view.View;

import com.galmeto.kkcommon.activity.BaseFragmentActivity;
import com.galmeto.kkcommon.struct.GiftBundle;

/**
 * The base of the room activities (watching and pushing). T is the type of the callbacks the room
 * hands to its fragments. The fragments read the room's id, info, type and state through it.
 */
public abstract class CommonRoom<T> extends BaseFragmentActivity {

	private int roomState;
	private boolean refreshing;

	public abstract long getRoomId();

	public abstract GiftBundle getRoomInfo();

	/** The room type, taken from the room info. */
	public int getRoomType() {
		GiftBundle info = getRoomInfo();
		return info != null ? info.getRoomType() : 0;
	}

	public int getRoomState() {
		return roomState;
	}

	public void setRoomState(int state) {
		this.roomState = state;
	}

	/** Whether the room is reloading its data. */
	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/** The id of the view the video is drawn on; rooms without one keep View.NO_ID. */
	public int getSurfaceViewId() {
		return View.NO_ID;
	}
}
