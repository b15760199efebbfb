package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.StatRemark;

/**
 * 私信控制器
 */
public class RoomImPresenter extends RoomImManager implements RoomEventListener.ShowListener, RoomEventListener.PageListener {

	public RoomImPresenter(Context context, View root, RoomCallbacks.CloseCallback closeCallback) {
		super(context, root, closeCallback);
	}

	private UserInfo2 user;

	@Override
	public void onUserChanged(UserInfo2 user) {
		this.user = user;
		// A null user clears the IM panel's target so stale conversations are not shown.
		if (user == null) {
			imPanel.clearUser();
		} else {
			imPanel.setUserId(user.getBirthday());
		}
	}

	@Override
	public void onNewRoom(GiftBundle roomInfo) {
		super.onNewRoom(roomInfo);
	}

	@Override
	public void initIm() {
	}

	@Override
	public void showChatWithUser(long userId) {
		if (user == null) {
			imPanel.clearUser();
		} else {
			imPanel.setUserId(user.getBirthday());
		}
		super.showChatWithUser(userId);
	}

	@Override
	public void showIm() {
		ImLogger.debug("kkdev", "RoomIm show");
		if (user == null) {
			imPanel.clearUser();
		} else {
			imPanel.setUserId(user.getBirthday());
		}
		imPanel.getPanel().show();
		// Showing the IM panel closes whichever view requested it.
		closeCallback.onClose();
		StatRemark.insertPage(context, "300", "30017");
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onRoomLeave() {
		user = null;
		if (imPanel != null)
			imPanel.clearUser();
	}

}
