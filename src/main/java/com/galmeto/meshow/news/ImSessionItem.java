/*
 * Builds a conversation-list row from an IM conversation. The constructor copies the peer and sort
 * key, then fills the message preview, time, unread count and pinned flag from the conversation.
 * When a callback is given, it asks UserInfoCache for the peer's profile. The profile is applied
 * and onReady fires either right away, when the cache returns a non-null result, or later from the
 * load callback. Two items are equal when their peer identity matches.
 */
package com.galmeto.meshow.news;

import com.galmeto.bang1.R;
import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.DbHolder;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.gift.GiftMessageInfo;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.bangim.frame.model.Message2;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.struct.BaseItem;

public class ImSessionItem extends BaseItem {

	public static final String TAG = ImSessionItem.class.getSimpleName();
	/**
	 * Stays -1 until applyInfo copies the peer's user id into it.
	 */
	public long sequence = -1l;
	public int type;
	public int timeSec;
	public int status4;
	public int flag;
	public ConversationItem model;
	public String identity;
	

	public ImSessionItem(final ConversationItem model,
			final SheetCallback callback) {
		this.model = model;
		this.identity = model.getPeer();
		// The conversation sort key becomes the item's source id and, scaled, its start time.
		this.sourceId = model.getSortKey();
		ImLogger.debug(TAG, "constructor sheet identity = " + identity
				+ " content = " + model.getSummary());
		applyModel(model);
		// With no callback the item keeps only the conversation fields, and the profile is never
		// requested.
		if (callback != null) {
			UserInfo2 info = UserInfoCache.getInstance().loadUserInfo(
					model.getPeer(), new UserInfoCache.UserInfoCallback() {
						@Override
						public void onUserInfoLoaded(UserInfo2 info) {
							ImLogger.debug(
									TAG,
									"http onInfoGetted identity = "
											+ identity + " info = "
											+ info.getRemark());
							applyInfo(info);
							if (callback != null)
								callback.onReady(ImSessionItem.this);
						}
					});
			// A non-null result means the profile was already cached, so it is applied and
			// reported right away rather than waiting for the load callback.
			if (info != null) {// 缓存
				ImLogger.debug(
						TAG,
						"cache onInfoGetted identity = " + identity
								+ " info = " + info.getRemark());
				applyInfo(info);
				callback.onReady(this);
			}
		}
	}

	private void applyModel(ConversationItem model) {
		String msg = messageText(this.model.getLastMessage());
		icon = msg;
		// The sort key is multiplied by 1000, so a key of 60 gives a startTime of 60000.
		startTime = model.getSortKey() * 1000L;
		kind = 99;
		// The unread count is narrowed to int and stored in both count and timeSec.
		count = (int) model.getUnreadCount();
		timeSec = (int) model.getUnreadCount();
		// selected holds whether the database marks this peer's conversation as pinned to the top.
		selected = DbHolder.getDatabase().isConversationTop(model.getPeer());
	}

	private void applyInfo(UserInfo2 info) {
		sequence = info.getUserId();
		version = info.getGender();
		title = info.getName();
		subtitle = info.getRemark();
		rank = info.getState();
		flag = info.getActorTag();
		status4 = info.getLevel();
		type = info.getType();

		// Re-derives the conversation fields after the profile fields, so a late profile load also
		// picks up the current last message and unread count.
		String msg = messageText(this.model.getLastMessage());
		icon = msg;
		startTime = model.getSortKey() * 1000L;
		kind = 99;
		count = (int) model.getUnreadCount();
		timeSec = (int) model.getUnreadCount();
		selected = DbHolder.getDatabase().isConversationTop(model.getPeer());
	}

	/**
	 * Maps the last message to preview text. A null message gives "". Custom type 2 uses the gift
	 * summary, types 3 and 4 prefix the video-talk string, and types 5 to 7 use the message's own
	 * summary. Any other custom type gives the not-supported string, and plain messages use their
	 * summary.
	 */
	private String messageText(Message2 message) {
		String msg = "";
		if (message != null) {
			if (message instanceof CustomMessage) {
				int customType = ((CustomMessage) message).getCustomType();
				if (customType == 2) {
					msg = (new GiftMessageInfo(message.getTimMessage()))
							.getSummary().toString();
				} else if (customType == 3
						|| customType == 4) {
					msg = ImSdk.getContext().getString(
							R.string.kk_video_talking)
							+ message.getSummary().toString();
				} else if (customType == 5) {

					msg = message.getSummary().toString();
				} else if (customType == 6) {
					msg = message.getSummary().toString();
				} else if (customType == 7) {
					msg = message.getSummary().toString();
				} else {
					msg = ImSdk.getContext()
							.getString(R.string.kk_im_not_support)
							.toString();
				}
			} else {
				msg = message.getSummary().toString();
			}
		}
		return msg;
	}

	/**
	 * Receives the item once a profile has been applied to it.
	 */
	interface SheetCallback {
		void onReady(ImSessionItem sheet);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
	    if (o == null || getClass() != o.getClass()) return false;

	    ImSessionItem sessionItem = (ImSessionItem) o;

        // Null-safe comparison: two items with null identity are equal, and a null identity never
        // equals a non-null one.
        return !(identity != null ? !identity.equals(sessionItem.identity) : sessionItem.identity != null);

    }

	@Override
	public int hashCode() {
		int result = identity != null ? identity.hashCode() : 0;
		// Folds the 64-bit sequence into 32 bits by XOR-ing its high half onto its low half.
		result = 31 * result + (int) (sequence ^ (sequence >>> 32));
		return result;
	}
}
