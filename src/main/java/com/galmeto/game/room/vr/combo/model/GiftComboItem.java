/*
 * A gift combo entry. The constructor copies sender details, then prepareDisplay computes the
 * combo level from hits, count and unit value, and builds a shortened sender name and gift
 * message. Non-VIP senders also get their medals filtered, which shrinks the name limit. onBind
 * fills both the sender and receiver sides of the holder with the same avatar, text, hit count and
 * gift icon. Items count as the same combo when their htiId strings are equal.
 */
package com.galmeto.game.room.vr.combo.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.game.room.R;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

import java.util.ArrayList;

public class GiftComboItem extends ComboItem<GiftComboItem> {


    private final String giftPreviewUrl;
    private final String giftIconUrl;
    private RoomMember sender;
    private Context context;

    public long senderId;
    private String senderAvatarUrl;
    private int senderLevel;
    private int senderRank;
    private boolean senderIsVip;
    private LevelListener levelListener;
    private ArrayList<UserMedal> medals;
    private long targetUserId;
    private int giftCount;
    public long unitValue;
    private String senderName;
    private String giftMessage;
    private String  giftName;
    /**
     * Combo identity: isSameGift compares this value, and two null values also compare equal under
     * TextUtils.equals.
     */
    public String htiId;
    private ViewHolder viewHolder;

    private SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
    private final static String TAG = GiftComboItem.class.getSimpleName();

    public GiftComboItem(Context context, LevelListener levelListener, long targetUserId, RoomMember sender, RoomMember target,
                         int count, long unitValue, String giftPreviewUrl, String giftName, String giftIconUrl, String htiId,int hitTimes) {
        this.context = context;
        this.giftCount = count;
        this.giftName = giftName;
        this.targetUserId = targetUserId;
        this.giftPreviewUrl  = giftPreviewUrl;
        this.unitValue = unitValue;
        this.giftIconUrl = giftIconUrl;
        this.htiId = htiId;
        DebugLog.debug("hsw",  "isGiftWin mHtiId=" + htiId + "============= send gift");
        this.hitTimes = hitTimes;
        this.sender = sender;
        // The sender is dereferenced here and in prepareDisplay, so it must not be null.
        this.senderId = sender.getUserId();
        this.senderAvatarUrl = sender.getAvatarUrl();
        this.senderLevel = sender.getLevel();
        this.senderRank = sender.getRank();
        this.senderIsVip = sender.isVip();
        this.levelListener = levelListener;
        // Runs last because the level computation reads hitTimes and unitValue, which are assigned
        // above.
        prepareDisplay(sender,target,count,giftPreviewUrl,giftName);

    }

    private void prepareDisplay(RoomMember sender, RoomMember target,int count,String giftPreviewUrl,String giftName) {


        if (!sender.isVip()) {
            medals = filterMedals(sender.getMedals());
        }

        // The per-hit unit is count times unitValue, so the total is hitTimes*count*unitValue; for
        // example, 10 hits of 10 gifts at 100 gives 10000, which is level 2 with the level-up
        // flag.
        updateLevel(this.hitTimes,
                count * this.unitValue);
        DebugLog.debug("hsw", "level=" + this.level + " amount=" + count*this.unitValue);
        // this.level, the dispatcher's queue key, stays 0 unless shouldShowLevelUp is true, and
        // this class's own implementation returns false.
        if (shouldShowLevelUp()) {
            this.level = 2;
            DebugLog.debug("hsw", "sendgift lvup = " + computeProgressPercent());
            if (this.levelListener != null) {
                this.levelListener.onLevelProgress(getLevel(), computeProgressPercent());
            }
        }

        // Shorten the sender name to leave room for medals
        int messageLengthLimit = 5;
        // VIP senders have no filtered medals, so the count is 0 and the name keeps the full limit
        // of 10 characters.
        int userMedalCount = medals != null ? medals.size() : 0;
        if (userMedalCount > 2) {
            if(hitTimes > 100) {
                // With 3 medals, the limit is 5 - 6 = -1 (truncate to 4) above 100 hits, or 5 - 3
                // = 2 (truncate to 7) otherwise.
                messageLengthLimit = 5 - userMedalCount * 2;
            } else {
                messageLengthLimit = 5 - userMedalCount;
            }
        } else {
            if(hitTimes > 100) {
                messageLengthLimit = 5;
                // The compound assignment truncates the double result: with 1 medal, 5 - 1.5
                // becomes 3, then the line below subtracts 1 more, giving a truncation length of
                // 7.
                messageLengthLimit -= userMedalCount*1.5;
            } else {
                messageLengthLimit = 5;
            }
            messageLengthLimit -= userMedalCount;
        }

        this.senderName = ChatCallback.TextTruncator.truncate(sender.getNickName(), messageLengthLimit + 5);


        // When the recipient is the tracked target user, the message omits the recipient's name;
        // otherwise that name is cut to 5 characters and included.
        if (target.getUserId() == this.targetUserId) {
            this.giftMessage = ResUtil.getStringById(R.string.kk_give_out) + giftName;
        } else {
            String toName = ChatCallback.TextTruncator.truncate(target.getNickName(), 5);
            this.giftMessage = ResUtil.getStringById(R.string.kk_give) + toName + ResUtil.getStringById(R.string.kk_give_out) + giftName;
        }

    }

    private int computeProgressPercent() {
        int level = getLevel();
        // The product is cast to int, so very large totals wrap before the percentage is computed.
        int amount = (int) (giftCount * this.hitTimes * unitValue);
        int progressPercent;

        if (getLevel() < levelThresholds.length
                && levelThresholds[getLevel()] != Integer.MAX_VALUE) {
            // For level 1 with the default thresholds, the range is 0 to 10000, so an amount of
            // 5000 gives 50. Level 2's upper threshold is Integer.MAX_VALUE, so it takes the
            // branch that reports 100.
            int lastThreshold = level == baseLevel ? 0 : levelThresholds[level - 1];
            int currentThreshold = levelThresholds[level];
            progressPercent = (amount - lastThreshold) * 100
                    / (currentThreshold - lastThreshold);
        } else {
            progressPercent = 100;
        }
        return progressPercent;
    }


    /**
     * Keeps medals of type 3, 4 or 5 whose max level is 1, in their original order, and puts a
     * type-2 medal in front; if several type-2 medals exist, the last one seen wins. A null input
     * yields an empty list.
     */
    private ArrayList<UserMedal> filterMedals(ArrayList<UserMedal> medals) {

        UserMedal medalFirst = null;
        ArrayList<UserMedal> filtered = new ArrayList<>();
        if (medals != null) {
            for (int i = 0; i < medals.size(); i++) {
                UserMedal um = medals.get(i);
                if (um.getMedalType() == 2) {
                    DebugLog.debug("hsw", "721medal= first ");
                    medalFirst = um;
                }
                if ((um.getMedalType() == 3 || um.getMedalType() == 4 || um.getMedalType() == 5)
                        && um.getMaxLevel() == 1) {
                    DebugLog.debug("hsw", "721medal= second " + i);
                    filtered.add(um);
                }
            }
        }
        if (medalFirst != null) {
            filtered.add(0, medalFirst);
        }
        DebugLog.debug("hsw", "721medal= size " + filtered.size());
        return filtered;
    }


    @Override
    public void onBind(ViewHolder viewHolder) {
        super.onBind(viewHolder);
        this.viewHolder = viewHolder;
        if(viewHolder != null) {
            // The loader fills both avatars from the sender first; a non-empty avatar URL then
            // overrides them through Glide.
            new ChatCallback.AvatarLoader(sender).setAvatar(viewHolder.avatar);
            new ChatCallback.AvatarLoader(sender)
                    .setAvatar(viewHolder.receiverAvatar);

            if (!TextUtils.isEmpty(senderAvatarUrl)) {
                Glide.with(context.getApplicationContext()).load(senderAvatarUrl)
                        .asBitmap().into(viewHolder.avatar);
                Glide.with(context.getApplicationContext()).load(senderAvatarUrl)
                        .asBitmap().into(viewHolder.receiverAvatar);
            }

            viewHolder.nameText.setText(senderName);
            viewHolder.messageText.setClickable(false);
            viewHolder.messageText.setText(giftMessage);
            int level = getLevel();
            // The badge level is rewritten only when the level-up flag is set or the badge shows a
            // different level, so a rebind at the same level leaves the badge as it is.
            if(isLevelUp() || (viewHolder.levelBadge.getLevel() != level)) {
                viewHolder.levelBadge.setLevel(level);
                viewHolder.receiverLevelBadge.setLevel(level);
            }
            viewHolder.levelBadge.setNumber(hitTimes);
            viewHolder.levelBadge.setXPerCount(giftCount);

            viewHolder.avatarBadge.setVisibility(View.GONE);
            viewHolder.avatarBadge.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext()).load(giftIconUrl).asBitmap()
                    .into(viewHolder.avatarBadge);

            // The receiver side repeats the sender's name, message and counts rather than showing
            // the target's details.
            viewHolder.receiverNameText.setText(senderName);
            viewHolder.receiverMessageText.setClickable(false);
            viewHolder.receiverMessageText.setText(giftMessage);
            viewHolder.receiverLevelBadge.setNumber(hitTimes);
            viewHolder.receiverLevelBadge.setXPerCount(giftCount);

            viewHolder.receiverBadge.setVisibility(View.GONE);
            viewHolder.receiverBadge.setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext()).load(giftIconUrl).asBitmap()
                    .into(viewHolder.receiverBadge);
        }
    }

    @Override
    public boolean isSameItem(GiftComboItem otherItem) {
        return isSameGift(otherItem);
    }

    @Override
    public boolean shouldShowLevelUp() {
        return false;
    }

    @Override
    public void onClear() {
        messageBuilder.clear();
    }

    public boolean isSameGift(GiftComboItem other) {
        return other == null
                ? false
                : TextUtils.equals(this.htiId,other.htiId)
                ;
    }

}
