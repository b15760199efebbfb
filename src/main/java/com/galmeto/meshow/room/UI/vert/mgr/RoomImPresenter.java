/*
 * Private-message controller that keeps the IM panel's selected conversation in step with the
 * shown user. onShowChanged stores the user and, once imPanel exists, selects that user's chat or
 * clears it. showIm and showChatWithUser initialise the IM on first use and apply the same
 * selection. onPageHidden forgets the user and clears the chat.
 */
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

	public RoomImPresenter(Context context, View root, final RoomCallbacks.CloseCallback closeCallback) {
		// Both showing and closing the panel hand on to the one close callback.
		super(context, root, new RoomCallbacks.ImCallback() {
			@Override
			public void onImShown() {
				closeCallback.onClose();
			}

			@Override
			public void onImClosed() {
				closeCallback.onClose();
			}
		});
	}

	/**
	 * The last shown user; null after onPageHidden or when none is shown.
	 */
	private UserInfo2 user;

	@Override
	public void onShowChanged(UserInfo2 user) {
		this.user = user;
		// Before the IM is initialised only the user is stored, and showIm or showChatWithUser
		// applies it later.
		if (imPanel == null)
			return;
		if (user == null) {
			imPanel.clearChat();
		} else {
			imPanel.selectChat(user.getBirthday());
		}
	}

	@Override
	public void onNewRoom(GiftBundle roomInfo) {
		super.onNewRoom(roomInfo);
	}

	@Override
	public void onPageShown() {
	}

	@Override
	public void showChatWithUser(long userId) {
		if (!isInitialized) {
			initIm();
		}
		if (user == null) {
			imPanel.clearChat();
		} else {
			imPanel.selectChat(user.getBirthday());
		}
		// The base call runs only after the stored user's chat has been selected, and it receives
		// the userId argument rather than the stored user.
		super.showChatWithUser(userId);
	}

	@Override
	public void showIm() {
		ImLogger.debug("kkdev", "RoomIm show");
		if (!isInitialized) {
			initIm();
		}
		if (user == null) {
			imPanel.clearChat();
		} else {
			imPanel.selectChat(user.getBirthday());
		}
		imPanel.initImView().showMenu();
		closeCallback.onImShown();
		// A page statistic is recorded each time the panel is shown.
		StatRemark.insertPage(context, "300", "30017");
	}

	@Override
	public void onPageChanged(int state) {
	}

	@Override
	public void onPageHidden() {
		user = null;
		if (imPanel != null)
			imPanel.clearChat();
	}

}
