/*
 * Base for combo gift chat messages that GiftComboManager queues and places into layouts.
 * updateLevel packs a display level into the low four bits of state and sets bit 0x10 when the
 * combo is new or its running total just entered a band of moneyLevelBounds; getLevel and
 * hasHighFlag read those bits back. levelForMoney separately ranks an amount against
 * moneyLevelLimits. Subclasses decide gift matching, message acceptance and expiry.
 */
package com.galmeto.meshow.room.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.room.chat.AvatarHolder;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.widget.ComboNumberLayout;
import com.galmeto.meshow.room.widget.GiftWinXLayout;

public abstract class GiftComboMessage<T> implements ChatCallback<GiftComboMessage.GiftComboViewHolder> {

	public interface LevelListener {
		public void onLevelChanged(int from, int to);
	}

	public static int[] moneyLevelLimits = {1000, 9400, 26000, 52000, 167200, 334400, 1500000, 9999999 };

	/**
	 * Eight limits plus two gives 10, the highest pendingMessages key the manager scans.
	 */
	public static final int LEVEL_COUNT = moneyLevelLimits.length + 2;

	public int levelCount;

	protected int[] moneyLevelBounds = { 9400, 26000, 52000, 167200, 334400, Integer.MAX_VALUE };
    int[] hitLevelBounds ={1000, 9400, 26000, 52000, 100000, 500000, Integer.MAX_VALUE };

    
    public int flags = 0;
    
    public int state = 0;


    private int FLAG_MASK = 0x0010;
    private int LEVEL_MASK = 0x000F;
    
    
    public boolean hasHighFlag(){
    	return ((FLAG_MASK & state) == FLAG_MASK);
    }
    
    public int getLevel(){
    	return LEVEL_MASK & state;
    }
    
	public int levelForMoney(long money) {
		int result = 0;
		// Counts how many ascending limits the amount reaches; 26000 passes 1000, 9400 and 26000
		// and stops at 52000, giving 3.
		for (int i = 0; i < moneyLevelLimits.length; i++) {
			if (money >= moneyLevelLimits[i]) {
				result = i + 1;
			} else {
				break;
			}
		}
		return result;
	}
	

    protected int level = 0;
    public void updateLevel(int mHitTimes, long giftPrice) {

        // Setting -1 on the first hit keeps the previous total below every bound, so any band
        // reached counts as newly entered.
        long preHitTotal = (mHitTimes - 1) * giftPrice;
        if (mHitTimes == 1) {
            preHitTotal = -1;
        }

        level = 0;
        // The base level is the index of the first hitLevelBounds entry above the unit price; a
        // price of 1000 gives 1.
        for(int i = 0 ; i < hitLevelBounds.length; i++){
            if (giftPrice < hitLevelBounds[i]) {
                level = i;
                break;
            }
        }

        DebugLog.debug("hsw", "levelup== pLevel=" + level + ",mHitTimes=" + mHitTimes);
        if (mHitTimes == 1) {
            state = FLAG_MASK|level;
        } else {
            state = level;
        }

        long curHitTotal = mHitTimes * giftPrice;

        // Searches bands above the base level for the new total. Example: price 1000 on the 26th
        // hit gives 26000 in [26000, 52000) at i = 2; the previous 25000 was below 26000, so state
        // becomes 0x10 | 2 = 18.
        for (int i = level + 1; i < moneyLevelBounds.length; i++) {

            if (curHitTotal >= moneyLevelBounds[i - 1] && curHitTotal < moneyLevelBounds[i]) {
                if (preHitTotal < moneyLevelBounds[i - 1]) {
                    state = FLAG_MASK|i;
                } else {
                    state = i;
                }
                DebugLog.debug("hsw", "levelup== preMoney=" + preHitTotal + ",curMoney=" + curHitTotal + ",level=" + state);
                break;
            }

        }

    }

	public static class GiftComboViewHolder extends AvatarHolder {
		public ImageView senderAvatar;

		public TextView senderName;

		public TextView giftName;

		public ImageView comboIcon1;
		public ImageView comboIcon2;
		public ImageView comboIcon3;
		public ImageView comboIcon4;

        public GiftWinXLayout giftWinLayout;

		public ComboNumberLayout comboNumberLayout;

		/**
		 * Indexes 0 to 3 pick an icon; any other value falls back to the first.
		 */
		public ImageView getComboIcon(int i) {
			switch (i) {
			case 0:
				return comboIcon1;
			case 1:
				return comboIcon2;
			case 2:
				return comboIcon3;
			case 3:
				return comboIcon4;
			}
			return comboIcon1;
		}
	}

	@Override
	public void onBind(GiftComboViewHolder vh) {
		// Clears both avatars and both names and hides all four combo icons, so nothing from a
		// previous message stays on a reused holder.
		vh.avatar.setImageResource(0);
		vh.senderAvatar.setImageResource(0);

		vh.senderName.setText("");
		vh.giftName.setText("");

		vh.comboIcon1.setVisibility(View.GONE);
		vh.comboIcon2.setVisibility(View.GONE);
		vh.comboIcon3.setVisibility(View.GONE);
		vh.comboIcon4.setVisibility(View.GONE);

	}

	public abstract boolean matchesGift(String n, int id, int type);

	public abstract boolean acceptsMessage(T message);

	public abstract boolean isExpired();

}
