/*
 * Chat line announcing a level-up, built once in the constructor as a spannable: a white greeting,
 * the nickname as a clickable highlight, a white level-up string, a rank icon span over
 * placeholder text, and a closing white string. onBind shows it beside a fixed avatar drawable,
 * and onClear empties the builder, so a cleared instance binds as blank text. A listener set
 * through attach receives the user id when the nickname is clicked.
 */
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
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class LevelUpMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

	private SpannableStringBuilder content = new SpannableStringBuilder();
	
	private UserInfo2 sender = null;
	
	private ChatCallback.ItemListener itemListener;
	
	private Context context;
	
	private long userId;
	
	private int nameStyle;
	
	private String nickname;
	
	private int level;

	
	public LevelUpMessage(Context context, long userId, String nickname, int mLevel,boolean hasPriv, int nameStyle) {
		// Only the application context is kept, so the message holds no activity.
		this.context = context.getApplicationContext();
		
		this.userId = userId;
		this.nickname = nickname;
		this.level = mLevel;
		this.nameStyle = nameStyle;
		sender = new UserInfo2();
		sender.setBirthday(userId);
		sender.setCountry(nickname);
		sender.setVerified(false);
		
		buildContent();
	}

	public LevelUpMessage(Context context, long userId, String nickname, int level, int nameStyle) {
		this(context, userId, nickname, level, false, nameStyle);
	}
	
	private void buildContent() {
		SpannableStringBuilder sb = content;
		int start = 0;
		sb.append(context.getString(R.string.kk_congratulations));
		sb.setSpan(new ForegroundColorSpan(0xffffffff), 0, sb.length(), 33);
		// start tracks where the next appended piece begins, so each span covers only its own
		// text.
		start = sb.length();
		
		// With a null nickname no name span is added and start stays where it is.
		if(nickname!=null) {
			sb.append(nickname);
			HighlightSpan hs = new HighlightSpan() {
				@Override
				public void onClick(View widget) {
					super.onClick(widget);
					// Clicks that arrive before attach are ignored.
					if (itemListener != null) {
						itemListener.onIdEvent(userId);
					}
				}
			};
			// nameStyle 100004 colors the name kk_ff0084; every other value gets
			// kk_message_normal_name.
			if(100004 == nameStyle) {
				hs.setColor(context.getResources().getColor(R.color.kk_ff0084));
			} else {
				hs.setColor(context.getResources().getColor(R.color.kk_message_normal_name));
			}
			sb.setSpan(hs, start, start + nickname.length(), 33);
			start += nickname.length();
		}
		
		sb.append(context.getString(R.string.kk_level_up));
		sb.setSpan(new ForegroundColorSpan(0xffffffff), start, start + context.getString(R.string.kk_level_up).length(), 33);
		start += context.getString(R.string.kk_level_up).length();
		
		// The literal only reserves characters for the BitmapEmoSpan built from the rank drawable,
		// which covers them.
		String mLevel = "level";
		sb.append(mLevel);
		
		int levelIcon = RoomCommonUtils.getRankIcon(level);
		int levelIconWidth = RoomCommonUtils.getRankIconWidth(level);
        // The rank resource must be a BitmapDrawable for this cast; it is sized to the rank's
        // width and 14 dp high, which is 42 px at density 3.
        BitmapDrawable d = (BitmapDrawable)context.getResources().getDrawable(levelIcon);
        d.setGravity(Gravity.CENTER);
        d.setBounds(0, 0, levelIconWidth, (int) (14 * AppConfig.density));
        BitmapEmoSpan levelIconSpan = new BitmapEmoSpan(d);
        sb.setSpan(levelIconSpan, start, start + mLevel.length(), 33);
        start += mLevel.length();

		sb.append(context.getString(R.string.kk_actor_level_up));
		sb.setSpan(new ForegroundColorSpan(0xffffffff), start, sb.length(), 33);
	}

	
	@Override
	public void onBind(ChatItemViewHolder vh) {
		if (vh != null) {
            // The avatar slot always shows the fixed kk_room_bottom_info image, loaded through
            // Glide as a bitmap.
            Glide.with(context.getApplicationContext()).load(R.drawable.kk_room_bottom_info).asBitmap().into(vh.avatar);
			vh.chatItemView.setHighlightColor(0);	// 取消点击时的选中背景色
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
