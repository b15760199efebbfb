/*
 * Room chat panel variant that never schedules the login prompt, ignores horn messages, and can
 * widen its chat list to 400 dp.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.util.CommonUtil;

public class ChatPanelLayout extends RoomChatPanel {

	public ChatPanelLayout(Context context, com.galmeto.kkcommon.room.RoomEventListener roomEvents, View chatRoot, ChatCallback.ItemListener itemListener) {
		super(context, roomEvents, chatRoot, itemListener);
	}

	@Override
	protected void scheduleLoginPrompt() {
	}

	@Override
	public void sendHornMessage(String text) {
	}

	public void setChatWidth() {
		if (chatListLayout != null) {
			ViewGroup.LayoutParams params = chatListLayout.getLayoutParams();
			// The width is written into the existing params object, then reapplied in a posted
			// Runnable so the layout is requested on a later UI pass. With no chat list the call
			// does nothing.
			final int chatWidth = CommonUtil.dpToPx(400.0F);
			params.width = chatWidth;
			final ViewGroup.LayoutParams finalParams = params;
			chatListLayout.post(new Runnable() {
				@Override
				public void run() {
					chatListLayout.setLayoutParams(finalParams);
				}
			});
		}
	}
}
