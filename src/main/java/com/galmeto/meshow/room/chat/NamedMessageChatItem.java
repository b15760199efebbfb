/*
 * Builds a single line of a clickable, coloured nickname followed by the message content in white.
 * The text is built once in the constructor. onBind shows it with LinkMovementMethod so the name
 * span receives taps, and attach supplies the listener that the span reads when tapped.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.meshow.room.R;

public class NamedMessageChatItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

	public final static String TAG = NamedMessageChatItem.class.getSimpleName();

	private SpannableStringBuilder text = new SpannableStringBuilder();
	private String nickname;
	private String content;
	private Context context;
	private int roomId;
	private int userId;
	private int userType;
	private ItemListener clickListener;

	public NamedMessageChatItem(Context context, int userId, String nickname, int userType, int roomId, String content) {
		this.context = context.getApplicationContext();
		this.userId = userId;
		this.nickname = nickname;
		this.userType = userType;
		this.roomId = roomId;
		this.content = content;

		buildText();
	}

	private void buildText() {
		int lastEnd = 0;
		// With a null nickname there is no clickable span and the content starts at offset 0.
		if (nickname != null) {
			text.append(nickname);
			HighlightSpan hs = new HighlightSpan() {
				@Override
				public void onClick(View widget) {
					super.onClick(widget);
					ItemListener l = clickListener;
					if (l != null) {
						l.onIdEvent(userId);
					}
				}
			};
			if (100004 == userType) {
				hs.setColor(context.getResources().getColor(R.color.kk_ff0084));
			} else {
				hs.setColor(context.getResources().getColor(R.color.kk_message_normal_name));
			}
			// 33 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later never
			// joins the name span.
			text.setSpan(hs, 0, nickname.length() + 0, 33);
			lastEnd += nickname.length();
		}
		// content must be non-null because its length is read. For example, "Ann" + "hi" gives a
		// name span of 0–3 and white text at 3–5.
		text.append(content);
		text.setSpan(new ForegroundColorSpan(-1), lastEnd, content.length() + lastEnd, 33);
	}

	@Override
	public void onBind(ChatItemViewHolder holder) {
		if (holder != null) {
			holder.chatItemView.setClickable(false);
			// A highlight colour of 0 draws no background behind a tapped name.
			holder.chatItemView.setHighlightColor(0);
			holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.chatItemView.setText(text);
		}
	}

	@Override
	public void onClear() {
		if (text != null) {
			text.clear();
		}
		DeviceUtils.clearTextLineCache();
	}

	@Override
	public void attach(ItemListener listener) {
		clickListener = listener;
	}
}
