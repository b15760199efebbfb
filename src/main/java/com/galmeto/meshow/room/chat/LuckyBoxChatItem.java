/*
 * Builds one chat line for an opened lucky box: the receiver name, a joining string, the sender
 * name, the open message with the box name, a gift icon, and the value. The constructor builds the
 * text once from a GiftMessageParser2. The icon comes later from an asynchronous Glide load posted
 * on a main-thread Handler. When the bitmap arrives, the load fills giftSpan, rebuilds the text
 * and rebinds whichever holder is bound at that moment. attach supplies the listener that the two
 * name spans read when tapped.
 */
package com.galmeto.meshow.room.chat;

import android.graphics.Color;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.room.chat.BitmapEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

/**
 * 开启幸运宝箱 聊天信息
 */
public class LuckyBoxChatItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

	private SpannableStringBuilder contentText = new SpannableStringBuilder();
	private ItemListener clickListener;
	private RoomMember sender;
	private RoomMember receiver;
	private String boxText;
	private long unitPrice;
	private int count;
	private int giftId;
	private SpannableStringBuilder giftSpan;
	private Handler handler;
	private Context context;
	private SpannableStringBuilder pendingText = new SpannableStringBuilder();
	private ChatItemViewHolder viewHolder;
	/**
	 * Limits the reload of a recycled bitmap to a single attempt.
	 */
	private boolean giftRetrying;

	public LuckyBoxChatItem(Context context, GiftMessageParser2 message) {
		this.context = context;
		handler = new Handler(context.getMainLooper());
		// A null message leaves every field unset and the text empty.
		if (message != null) {
			sender = message.getSenderInfo();
			receiver = message.getReceiverInfo();
			boxText = message.getGiftName();
			unitPrice = message.getSendPrice();
			count = message.getGiftCount();
			giftId = message.getGiftId();
			buildText();
		}
	}

	private void buildText() {
		// The builder is cleared first because buildText runs again once the icon arrives.
		contentText.clear();

		// receiver and sender must be non-null, because their nicknames are read without a check.
		String receiverName = receiver.getNickname();
		int receiverEnd;
		if (!TextUtils.isEmpty(receiverName)) {
			contentText.append(receiverName);
			HighlightSpan receiverSpan = new HighlightSpan() {
				@Override
				public void onClick(View widget) {
					super.onClick(widget);
					ItemListener listener = LuckyBoxChatItem.this.clickListener;
					if (listener != null) {
						listener.onIdEvent(LuckyBoxChatItem.this.receiver.getUserId());
					}
				}
			};
			if (this.receiver.getUserType() == 100004) {
				receiverSpan.setColor(COLOR_PINK);
			} else {
				receiverSpan.setColor(Color.parseColor("#f5a623"));
			}
			// The click span ends at the current length; text appended after the receiver name
			// stays outside it.
			contentText.setSpan(receiverSpan, 0, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// If the receiver name has 4 characters and kk_zai has 1, the sender span starts at 4
			// + 1 = 5. With no receiver name it starts at the kk_zai length.
			receiverEnd = receiverName.length() + 0;
		} else {
			receiverEnd = 0;
		}

		contentText.append(ResUtil.getStringById(R.string.kk_zai));

		int senderStart = receiverEnd + ResUtil.getStringById(R.string.kk_zai).length();

		String senderName = sender.getNickname();

		if (!TextUtils.isEmpty(senderName)) {
			contentText.append(senderName);
			HighlightSpan senderSpan = new HighlightSpan() {
				@Override
				public void onClick(View widget) {
					super.onClick(widget);
					ItemListener listener = LuckyBoxChatItem.this.clickListener;
					if (listener != null) {
						listener.onIdEvent(LuckyBoxChatItem.this.sender.getUserId());
					}
				}
			};

			if (this.sender.getUserType() == 100004) {
				senderSpan.setColor(COLOR_PINK);
			} else {
				senderSpan.setColor(Color.parseColor("#f5a623"));
			}

			contentText.setSpan(senderSpan, senderStart, contentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// The field itself is replaced, so the rebuild after the icon load also sees the empty
		// string.
		if (boxText == null) {
			boxText = "";
		}
		String openText = ResUtil.getStringById(R.string.kk_room_lucky_box_open_msg) + this.boxText;
		contentText.append(openText);

		// On the first build the icon is absent and a load starts. Later builds append whatever
		// giftSpan holds by then.
		if (giftSpan == null) {
			giftSpan = new SpannableStringBuilder();
			loadGiftImage(false);
		} else {
			contentText.append(this.giftSpan);
		}

		// The value is the long product unitPrice * count. For example, 20 * 3 shows "60" between
		// the two strings.
		String valueText = ResUtil.getStringById(R.string.kk_get_value) + String.valueOf(this.unitPrice * this.count) + ResUtil.getStringById(R.string.kk_room_money_period);
		contentText.append(valueText);
	}

	/**
	 * With reloadable true, Glide skips its memory cache, so the retry fetches a fresh bitmap
	 * instead of the recycled cached one.
	 */
	private void loadGiftImage(boolean reloadable) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Glide.with(context.getApplicationContext()).load(GiftManager.getInstance().getLockedIconUrl(LuckyBoxChatItem.this.giftId)).asBitmap().skipMemoryCache(reloadable).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
						// A non-empty giftSpan means the icon is in place, so later callbacks are
						// ignored.
						if (giftSpan.length() == 0 && bmp != null) {
							giftSpan = new SpannableStringBuilder();

							// The icon is 17dp high and its width keeps the aspect ratio. For
							// example, a 60x30 bitmap at 34 px height becomes 68 px wide.
							int height = CommonUtil.dpToPx(17f);
							int width = bmp.getWidth() * height / bmp.getHeight();

							if (bmp.isRecycled()) {
								// a recycled bitmap is reloaded once
								if (!giftRetrying) {
									giftRetrying = true;
									loadGiftImage(true);
								}
							} else {
								Bitmap giftBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
								BitmapDrawable font = new BitmapDrawable(context.getResources(), giftBmp);
								font.setGravity(Gravity.CENTER);
								font.setBounds(0, 0, width, height);

								// "gift" is only placeholder text for BitmapEmoSpan to draw over.
								SpannableStringBuilder giftText = giftSpan.append("gift");
								int start = 0;
								int end = "gift".length();
								BitmapEmoSpan emoSpan = new BitmapEmoSpan(font);
								giftText.setSpan(emoSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								buildText();
								// Rebinds the holder bound now; if none is bound, onBind ignores the
								// null.
								onBind(viewHolder);
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void onBind(ChatItemViewHolder holder) {
		// Kept so the asynchronous image load can refresh whichever view is bound at that moment;
		// the null that unbinds this item from a recycled row drops it.
		viewHolder = holder;
		if (holder != null) {
			holder.chatItemView.setClickable(false);
			holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.chatItemView.setText(contentText);
			// -1 is opaque white, used for the text outside the coloured spans.
			holder.chatItemView.setTextColor(-1);
		}
	}

	@Override
	public void onClear() {
		contentText.clear();
		pendingText.clear();
		if (giftSpan != null) {
			giftSpan.clear();
		}
	}

	@Override
	public void attach(ItemListener listener) {
		// clickListener is read only at tap time, so attaching after the text is built still takes
		// effect.
		clickListener = listener;
	}
}
