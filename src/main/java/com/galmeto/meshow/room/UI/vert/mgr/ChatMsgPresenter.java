/*
 * Extends the room chat panel so that the user passed to onShowChanged steers follow messages, the
 * delayed login prompt and state changes. onShowChanged stores that user in a field read by
 * addAdMessage, the prompt task and onStateChanged. While the field is null, each of them falls
 * back to the base class. addAdMessage also needs isAction true and an unverified user before it
 * adds anything.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.chat.FollowSuccessItem;
import com.galmeto.meshow.room.sns.date.FollowActionParser;

/**
 * 自定义聊天模式处理控制器
 */
public class ChatMsgPresenter extends RoomChatPanel implements RoomEventListener.ShowListener {

	/**
	 * Set only by onShowChanged. Null means no user is shown, which sends each override to its
	 * fallback path.
	 */
	private UserInfo2 userInfo;

	public ChatMsgPresenter(Context ctx, com.galmeto.kkcommon.room.RoomEventListener roomCtx,
							View roomContainer, ChatCallback.ItemListener listener) {
		super(ctx, roomCtx, roomContainer, listener);
	}

	@Override
	public void onShowChanged(UserInfo2 userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public void addAdMessage(FollowActionParser ad) {
		if (ad.isAction && !ad.getUserInfo().isVerified()) {
			if (userInfo != null) {
				// A follow message whose followedId differs from the shown user's getBirthday
				// value is dropped. This skips both the follow-success item and the base handling.
				if (userInfo.getBirthday() != ad.followedId) {
					return;
				}
				addChatMessage(new FollowSuccessItem(ad, chatActions));
			}
			super.addAdMessage(ad);
		}
	}


	@Override
	protected Runnable createLoginPromptTask() {
		return new Runnable() {
			@Override
			public void run() {
				if (userInfo != null) {
					// With a shown user, createRoomMessage replaces the base prompt, and only when
					// AppSettings does not record that user as followed.
					if (!AppSettings.getInstance().isSunFollowed(userInfo.getBirthday())){
						createRoomMessage();
					}
					return;
				}
				ChatMsgPresenter.super.createLoginPromptTask().run();
			}
		};
	}

	@Override
	public void sendHornMessage(String text) {}

	@Override
	protected void scheduleLoginPrompt() {
		if (AppSettings.getInstance().isFirstRun()
				|| AppSettings.getInstance().getBindingMarket() != roomInfo.getRoomId()) {
			uiHandler.postDelayed(loginPromptTask, 130000L);
		}
	}

	@Override
	public void onStateChanged(boolean state, long userId) {
		if (userInfo != null && pendingMessageRef.get() != null
				&& state && userId == userInfo.getBirthday()) {
			pendingMessageRef.get().hideLater();
			uiHandler.removeCallbacks(loginPromptTask);
		} else {
			super.onStateChanged(state, userId);
		}
	}

}
