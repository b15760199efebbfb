/*
 * Builds a remind or warning line once: the sender nickname, the remind or warning string, an
 * optional "@target " and then the message text, all in COLOR_MINT. onBind links any EmoticonSpan
 * inside the content to the bound view, or unlinks it on a null holder, before setting the text.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.chat.EmoticonSpan;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.R;

/**
 * 警告或者提醒信息
 */
public class RemindChatItem implements ChatCallback<ChatItemViewHolder> {

	private static final String TAG = RemindChatItem.class.getSimpleName();
	private SpannableStringBuilder cache = new SpannableStringBuilder();
	private SpannableStringBuilder content = new SpannableStringBuilder();
	private Context context;

	/**
	 * This is a colour int, and the constructor compares it to warningType as a plain int.
	 */
	public final static int REMIND_TYPE = Color.parseColor("#ff9900");

	/**
	 * rm must not be null. The text is coloured with COLOR_MINT except that warningType equal
	 * to REMIND_TYPE selects the remind string.
	 */
	public RemindChatItem(Context context, RoomMember rm, RoomMember target, CharSequence text, int warningType) {
		this.context = context.getApplicationContext();
		buildContent(text, rm, target, warningType);
	}

	private void buildContent(CharSequence text, RoomMember rm, RoomMember to, int warningType) {
		SpannableStringBuilder builder = content;
		if (rm == null) {
			throw new NullPointerException("message send from can't be null");
		}

		String fromName = rm.getNickname();
		rm.getUserId();

		builder.append(fromName);

		// Both name spans have an empty onClick, so the names are coloured but taps do nothing.
		HighlightSpan hs = new HighlightSpan() {
			@Override
			public void onClick(View widget) {
			}
		};

		hs.setColor(COLOR_MINT);

		builder.setSpan(hs, 0, fromName.length() + 0, 33);
		int start = 0 + fromName.length();

		if (warningType == REMIND_TYPE) {
			builder.append(context.getString(R.string.kk_room_remind_str));
		} else {
			builder.append(context.getString(R.string.kk_room_warning_str));
		}
		// The offsets count exactly 3 characters for the remind or warning string, whatever its
		// real length. With the name "Bo", the span is 2–5 and start becomes 5.
		builder.setSpan(new ForegroundColorSpan(COLOR_MINT), start, start + 3, 33);
		start += 3;

		// Continuing that example, "@" takes 5–6, and the name "Cy" plus its trailing space takes
		// 6–9, leaving start at 9.
		if (to != null) {
			builder.append("@");
			builder.setSpan(new ForegroundColorSpan(COLOR_MINT), start, start + 1, 33);
			start += 1;
			String toName = to.getNickname();
			to.getUserId();
			int userLen = toName.length();
			builder.append(toName);
			builder.append(" ");
			HighlightSpan hs2 = new HighlightSpan() {
				@Override
				public void onClick(View widget) {
				}
			};
			hs2.setColor(COLOR_MINT);
			builder.setSpan(hs2, start, start + userLen + 1, 33);
			start = start + userLen + 1;
		}

		// text must be non-null. Appending a Spanned text also copies its spans, which is how
		// EmoticonSpans reach content.
		builder.append(text);
		builder.setSpan(new ForegroundColorSpan(COLOR_MINT), start, text.length() + start, 33);
	}

	@Override
	public void onBind(ChatItemViewHolder holder) {
		EmoticonSpan[] spanList = content.getSpans(0, content.length(), EmoticonSpan.class);
		if (spanList != null) {
			for (EmoticonSpan span : spanList) {
				// A null holder detaches every emoticon span from its old view.
				if (holder == null) {
					span.setItemView(null);
				} else {
					span.setItemView(holder.chatItemView);
				}
			}
		}

		if (holder != null) {
			holder.chatItemView.setClickable(false);
			holder.chatItemView.setText(content);
		}
	}

	@Override
	public void onClear() {
		cache.clear();
		content.clear();
	}
}
