package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.chat.BitmapEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

/**
 * Chat line congratulating a user on a rich (user) level up: the clickable name, then the rich
 * level icon. The actor-level counterpart is LevelUpMessage.
 */
public class RichLevelUpMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

	private SpannableStringBuilder content = new SpannableStringBuilder();

	private ChatCallback.ItemListener itemListener;

	private Context context;

	private long userId;

	private String nickname;

	private int level;

	private int nameStyle;

	public RichLevelUpMessage(Context context, long userId, String nickname, int richLevel, int nameStyle) {
		this.context = context.getApplicationContext();
		this.userId = userId;
		this.nickname = nickname;
		this.level = richLevel;
		this.nameStyle = nameStyle;
		buildContent();
	}

	private void buildContent() {
		SpannableStringBuilder sb = content;
		sb.append(context.getString(R.string.kk_congratulations));
		sb.setSpan(new ForegroundColorSpan(0xffffffff), 0, sb.length(), 33);
		int start = sb.length();

		if (nickname != null) {
			sb.append(nickname);
			HighlightSpan hs = new HighlightSpan() {
				@Override
				public void onClick(View widget) {
					super.onClick(widget);
					if (itemListener != null) {
						itemListener.onIdEvent(userId);
					}
				}
			};
			if (100004 == nameStyle) {
				hs.setColor(context.getResources().getColor(R.color.kk_ff0084));
			} else {
				hs.setColor(context.getResources().getColor(R.color.kk_message_normal_name));
			}
			sb.setSpan(hs, start, start + nickname.length(), 33);
			start += nickname.length();
		}

		String levelUp = context.getString(R.string.kk_user_level_up);
		sb.append(levelUp);
		sb.setSpan(new ForegroundColorSpan(0xffffffff), start, start + levelUp.length(), 33);
		start += levelUp.length();

		// Placeholder text drawn as the rich level icon.
		String mLevel = "level";
		int levelIcon = ResUtil.getRichLevelIcon(level);
		if (levelIcon > 0) {
			sb.append(mLevel);
			BitmapDrawable d = (BitmapDrawable) context.getResources().getDrawable(levelIcon);
			d.setGravity(Gravity.CENTER);
			d.setBounds(0, 0, d.getIntrinsicWidth() * (int) (14 * AppConfig.density) / Math.max(1, d.getIntrinsicHeight()), (int) (14 * AppConfig.density));
			sb.setSpan(new BitmapEmoSpan(d), start, start + mLevel.length(), 33);
		}
	}

	@Override
	public void onBind(ChatItemViewHolder vh) {
		if (vh != null) {
			Glide.with(context.getApplicationContext()).load(R.drawable.kk_room_bottom_info).asBitmap().into(vh.avatar);
			vh.chatItemView.setHighlightColor(0);
			vh.chatItemView.setText(content);
		}
	}

	@Override
	public void onClear() {
		content.clear();
	}

	@Override
	public void attach(ItemListener listener) {
		itemListener = listener;
	}
}
