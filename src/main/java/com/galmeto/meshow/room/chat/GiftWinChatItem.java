/*
 * Builds the chat row for a combo gift message. The constructor copies the sender and receiver
 * values, computes the level through the superclass helpers, and prepares a shortened sender name
 * and the "give" text in setupGiftInfo. onBind pushes these into a GiftComboViewHolder, loading
 * the avatar, gift image and medal icons with Glide, and keeps that holder. matchesGift checks an
 * incoming hit id and hit count, records whether this row won, and animates the kept holder on the
 * main looper. acceptsMessage groups rows that share a hitId, and a win recorded before any bind
 * is replayed by the next onBind.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * 礼物中奖消息
 */
public class GiftWinChatItem extends GiftComboMessage<GiftWinChatItem> {
	private static final String TAG = GiftWinChatItem.class.getSimpleName();

	private boolean giftWin = false;
	private int winIndex;
	public String hitId;
	private Context context;
	public long unitPrice;
	private String giftName;
	private UserInfo2 sender;
	private String nameText;
	private String giveText;
	private int giftCount;
	private long userId;
	private final String userTag;
	public long timestamp;
	private final String imageUrl;
	private ChatCallback.ItemListener clickListener;

	private GiftComboViewHolder holder;
	public long senderUserId;
	public long targetId;
	private String avatarUrl;
	private ArrayList<UserMedal> medals;
	private LevelListener listener;
	private SpannableStringBuilder text = new SpannableStringBuilder();
	private boolean stealth;
	private int senderLevel;
	private int senderType;


	public GiftWinChatItem(Context context, LevelListener listener, long userId, UserInfo2 sender,
	                       UserInfo2 receiver, int giftCount, long unitPrice,
	                       String userTag, String giftName, String imageUrl,
	                       String hitId, int hitTimes) {
		// Only the application context is kept, so the row never holds the caller's Context, such
		// as an Activity.
		context = context.getApplicationContext();
		this.context = context;
		this.giftCount = giftCount;
		this.giftName = giftName;
		this.userId = userId;
		this.userTag = userTag;
		this.unitPrice = unitPrice;
		this.imageUrl = imageUrl;
		this.hitId = hitId;
		DebugLog.debug("hsw", "isGiftWin mHtiId=" + this.hitId + "============= send gift");

		// levelCount must be set before setupGiftInfo runs, because that method reads it for both
		// the level and the name length.
		levelCount = hitTimes;
		this.sender = sender;
		senderUserId = sender.getBirthday();
		avatarUrl = sender.getDisplayName();
		senderLevel = sender.getRoomType();
		senderType = sender.getAge();
		stealth = sender.isVerified();
		// With no receiver, targetId keeps its default of 0.
		if (receiver != null) {
			targetId = receiver.getBirthday();
		}
		this.listener = listener;
		// setupGiftInfo names the receiver only when one is given, as targetId does.
		setupGiftInfo(sender, receiver, giftCount, userTag, giftName);
	}

	public GiftWinChatItem(Context context, LevelListener listener, long userId, UserInfo2 sender, UserInfo2 to, int count, long price, String userTag, String giftName, String imageUrl, String hitId, int clicked, long timestamp) {
		this(context, listener, userId, sender, to, count, price, userTag, giftName, imageUrl, hitId, clicked);
		this.timestamp = timestamp;
	}

	private void setupGiftInfo(UserInfo2 sender, UserInfo2 to, int count, String userTag, String giftName) {
		// Medals are filtered only when isVerified() is false. Otherwise medals stays null and
		// medalCount below is 0.
		if (!sender.isVerified()) {
			medals = filterMedals(sender.getMedals());
		}

		// The level input is the long total giftCount * unitPrice. For example, 3 gifts at 100
		// give 300.
		flags = levelForMoney(giftCount * unitPrice);
		updateLevel(levelCount, giftCount * unitPrice);

		DebugLog.debug("hsw", "level=" + flags + " amount=" + giftCount * unitPrice);

		// When isExpired() holds, flags is forced to LEVEL_COUNT and any listener is told the new
		// level and progress.
		if (isExpired()) {
			flags = LEVEL_COUNT;
			DebugLog.debug("hsw", "sendgift lvup = " + getLevelProgress());
			if (listener != null) {
				listener.onLevelChanged(getLevel(), getLevelProgress());
			}
		}

		int medalCount;
		if (medals == null) {
			medalCount = 0;
		} else {
			medalCount = medals.size();
		}

		// more medals leave less room for the sender name
		int maxLen;
		// The name limit is maxLen + 5. With 3 medals and levelCount 50 it is 5 - 3 + 5 = 7, and
		// with levelCount 150 it is 5 - 6 + 5 = 4. With 2 medals and levelCount 150 it is (int)(5
		// - 3.0) - 2 + 5 = 5. With no medals it is 10.
		if (medalCount > 2) {
			if (levelCount > 100) {
				maxLen = 5 - medalCount * 2;
			} else {
				maxLen = 5 - medalCount;
			}
		} else {
			maxLen = (levelCount > 100 ? (int) (5 - medalCount * 1.5) : 5) - medalCount;
		}

		String name = sender.getCountry();
		nameText = TextTruncator.truncate(name, maxLen + 5);

		// The receiver name is left out when there is no receiver or its getBirthday() equals
		// userId. Otherwise the receiver name, cut to 5, sits between the give string and the
		// give-out string.
		if (to == null || to.getBirthday() == userId) {
			giveText = ResUtil.getStringById(R.string.kk_give_out) + giftName;
		} else {
			name = to.getCountry();
			String simplifiedName = TextTruncator.truncate(name, 5);
			giveText = ResUtil.getStringById(R.string.kk_give) + simplifiedName + ResUtil.getStringById(R.string.kk_give_out) + giftName;
		}
	}

	private int getLevelProgress() {
		int level = getLevel();
		// The total is giftCount * levelCount * unitPrice, cast to int. For example, 2 gifts, 10
		// hits and price 50 give 1000. If getLevel() were 1 with bounds {500, 2000}, progress
		// would be (1000 - 500) * 100 / 1500 = 33.
		int giftVal = (int) (giftCount * levelCount * unitPrice);
		// A level past the end of moneyLevelBounds, or one whose bound is Integer.MAX_VALUE,
		// reports 100.
		if (getLevel() < moneyLevelBounds.length && moneyLevelBounds[getLevel()] != Integer.MAX_VALUE) {
			int startVal = level == 0 ? 0 : moneyLevelBounds[level - 1];

			return (giftVal - startVal) * 100 / (moneyLevelBounds[level] - startVal);
		}
		return 100;
	}

	/**
	 * True once the combo total sits in the top level, whose progress is always 100%.
	 */
	public boolean isLastHit() {
		return getLevelProgress() >= 100;
	}

	/**
	 * Keeps medals of type 3, 4 or 5 whose getMaxLevel() is 1, in list order, and puts the last
	 * type-2 medal at the front. Null input gives an empty list. For example, types [3 (max 1), 2,
	 * 5 (max 2), 4 (max 1)] become [2, 3, 4].
	 */
	private ArrayList<UserMedal> filterMedals(ArrayList<UserMedal> medals) {

		ArrayList<UserMedal> waitingMedals = new ArrayList<>();
		UserMedal firstMedal = null;

		if (medals != null) {
			for (int i = 0; i < medals.size(); ++i) {
				UserMedal medal = medals.get(i);
				if (medal.getMedalType() == 2) {
					DebugLog.debug("hsw", "721medal= first ");
					firstMedal = medal;
				}

				if ((medal.getMedalType() == 3 || medal.getMedalType() == 4 || medal.getMedalType() == 5) && medal.getMaxLevel() == 1) {
					DebugLog.debug("hsw", "721medal= second " + i);

					waitingMedals.add(medal);
				}
			}
		}

		if (firstMedal != null) {
			waitingMedals.add(0, firstMedal);
		}

		DebugLog.debug("hsw", "721medal= size " + waitingMedals.size());

		return waitingMedals;
	}

	public void setClickListener(ChatCallback.ItemListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onBind(GiftComboViewHolder holder) {
		super.onBind(holder);
		// The holder is stored even when null, so matchesGift animates only while a view is bound
		// to this row.
		this.holder = holder;
		if (holder != null) {

			AvatarLoader avatarLoader = new AvatarLoader(sender);

			avatarLoader.setAvatar(holder.avatar);

			// When avatarUrl is not empty, Glide loads it into the same view that AvatarLoader has
			// just been given.
			if (!TextUtils.isEmpty(avatarUrl)) {
				Glide.with(context.getApplicationContext()).load(avatarUrl).asBitmap().into(holder.avatar);
			}
			holder.senderName.setVisibility(View.VISIBLE);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.senderName.setText(nameText);
			// Clicks on the name or the avatar report sender.getBirthday(). setClickListener must
			// have been called first, because clickListener is used without a null check.
			holder.senderName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.onIdEvent(GiftWinChatItem.this.sender.getBirthday());
				}
			});
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.onIdEvent(GiftWinChatItem.this.sender.getBirthday());
				}
			});

			holder.giftName.setClickable(false);
			holder.giftName.setText(giveText);

			int level = getLevel();
			// setLevel is skipped on a rebind when the layout already shows this level, unless
			// hasHighFlag() asks for it.
			if (hasHighFlag() || holder.comboNumberLayout.getLevel() != level) {
				holder.comboNumberLayout.setLevel(level);
			}

			holder.comboNumberLayout.setNumber(levelCount);
			holder.comboNumberLayout.setMultiplier(giftCount);
			holder.senderAvatar.setVisibility(View.GONE);
			holder.senderAvatar.setVisibility(View.VISIBLE);

			Glide.with(context.getApplicationContext()).load(imageUrl).asBitmap().into(holder.senderAvatar);
			ImageView icon;
			// medals is non-null in the else branch because stealth and the medal filter in
			// setupGiftInfo both follow sender.isVerified(). Slot i shows the icon of medal i.
			if (stealth) {
				icon = holder.getComboIcon(0);
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.kk_room_stealth_v_icon);
			} else {
				for (int i = 0; i < medals.size(); ++i) {
					UserMedal medal = medals.get(i);
					icon = holder.getComboIcon(i);
					icon.setVisibility(View.VISIBLE);
					Glide.with(context.getApplicationContext()).load(medal.getIconUrl()).asBitmap().into(icon);
				}
			}

			// Replays a win that matchesGift recorded before this bind.
			if (giftWin) {
				holder.giftWinLayout.setWinAmount(winIndex).showAndFade();
			}
		}
	}

	@Override
	public boolean isExpired() {
		return AppSettings.getInstance().getBindingMarket() == senderUserId || (stealth && AppSettings.getInstance().getContinueSunDlgDate() == senderUserId);
	}

	@Override
	public boolean matchesGift(String hitId, int hitTimes, final int index) {
		DebugLog.debug("hsw", "isGiftWin ,hitId=" + this.hitId + " " + hitId + ",mHitTimes=" + levelCount + " " + hitTimes);
		// A win needs a non-null hitId equal to the given one and levelCount equal to hitTimes.
		// With hitId "a" and levelCount 5, ("a", 5) wins and ("a", 4) does not. winIndex is stored
		// either way but is read only when giftWin is true.
		giftWin = this.hitId != null && this.hitId.equals(hitId) && levelCount == hitTimes;
		winIndex = index;
		if (giftWin && holder != null) {
			// Posting to the main looper keeps the view calls on the UI thread, whichever thread
			// calls matchesGift.
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					DebugLog.debug("hsw", "isGiftWin show " + giftWin);
					holder.giftWinLayout.setWinAmount(index).showAndFade();
				}
			});
		}
		return giftWin;
	}

	@Override
	public void onClear() {
		text.clear();
	}

	@Override
	public boolean acceptsMessage(GiftWinChatItem item) {
		// A null item never matches, while two rows whose hitIds are both null do match under
		// TextUtils.equals.
		return item == null ? false : TextUtils.equals(this.hitId, item.hitId);
	}
}
