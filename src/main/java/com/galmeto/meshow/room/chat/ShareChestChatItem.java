/*
 * Builds one chat line for a share-chest notice. shareType picks the string resource and its
 * format arguments, and the whole text is tinted COLOR_MINT. onBind shows the share button in
 * nameView or hides it, according to a flag fixed at construction.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.meshow.room.R;

/**
 * 分享宝箱信息
 */
public class ShareChestChatItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.ChatItem {
	private Context context;
	private SpannableStringBuilder text = new SpannableStringBuilder();
	int shareType;
	long chestId;
	String userName;
	int chestValue;
	ItemListener clickListener;
	private final boolean hideShareButton;

	public ShareChestChatItem(Context context, int shareType, long chestId, String title,
							  int chestValue, boolean hideShareButton, ItemListener listener) {
		this.context = context.getApplicationContext();
		this.shareType = shareType;
		this.chestId = chestId;
		this.userName = title;
		this.chestValue = chestValue;
		this.hideShareButton = hideShareButton;
		this.clickListener = listener;

		buildText();
	}

	private void buildText() {
		SpannableStringBuilder builder = text;

		// Types 2, 3 and 7 insert userName, and types 3 and 7 also insert the formatted
		// chestValue. Types 1 and 4 use fixed strings. Every other value, including 5 and 6, falls
		// to the auto string.
		switch (shareType) {
			case 1: {
				builder.append(context.getString(R.string.kk_meshow_sharechest_full));
				break;
			}
			case 2: {
				builder.append(context.getString(R.string.kk_meshow_sharechest_get, userName));
				break;
			}
			case 3: {
				builder.append(context.getString(R.string.kk_meshow_sharechest_getmost, userName, CommonUtil.formatNumber((long) chestValue)));
				break;
			}
			case 4: {
				builder.append(context.getString(R.string.kk_share_chest_feed_back_tips));
				break;
			}
			case 7: {
				builder.append(context.getString(R.string.kk_meshow_shareatonce_system_msg, userName, CommonUtil.formatNumber((long) chestValue)));
				break;
			}

			default: {
				builder.append(context.getString(R.string.kk_meshow_sharechest_auto));
				break;
			}

		}
		// A single span covers the whole text, since exactly one string is appended above.
		builder.setSpan(new ForegroundColorSpan(COLOR_MINT), 0, builder.length(), 33);
	}

	@Override
	public void onBind(ChatItemViewHolder holder) {
		if (holder != null) {

			if (hideShareButton) {
				holder.nameView.setVisibility(View.GONE);
			} else {
				Drawable icon = context.getResources().getDrawable(R.drawable.kk_chat_share);
				// Bounds must be set by hand, because setCompoundDrawables draws using the
				// drawable's own bounds, unlike the WithIntrinsicBounds variant.
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(R.string.kk_meshow_shareatonce);
				holder.nameView.setCompoundDrawables(icon, null, null, null);
			}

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
}
