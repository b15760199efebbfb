/*
 * Base type for anything shown in a combo layout; it derives a display level and a level-up flag
 * from the running amount of a combo. updateLevel packs both into levelState, with the level in
 * the low bits and the flag in bit 4, and isLevelUp and getLevel unpack them. onBind blanks every
 * view in the shared ViewHolder so subclasses start from an empty row.
 */
package com.galmeto.game.room.vr.combo.model;

import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.game.room.vr.combo.widget.ComboNumberLayout;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;

public abstract class ComboItem<T> implements ChatCallback<ComboItem.ViewHolder> {

    /**
     * Separate from levelState: the dispatcher uses this field as the queue key, and updateLevel
     * never changes it.
     */
    public int level = 0;
    // 后四位表示等级
    public int levelState = 0;
    protected int baseLevel = 0;
    // bit 4 marks that the level has just changed
    private int levelUpFlag = 0x10;
    private int levelMask = 0x0F;
    /**
     * Level i covers amounts from levelThresholds[i-1] up to, but excluding, levelThresholds[i];
     * level 1 is 0 to 9999 and level 2 starts at 10000. Amounts at or above Integer.MAX_VALUE
     * match no level and keep the base value.
     */
    protected int[] levelThresholds = {0, 10000, Integer.MAX_VALUE};
    public int hitTimes;

    public boolean isLevelUp() {
        return (levelState & levelUpFlag) == levelUpFlag;
    }

    public int getLevel() {
        return levelState & levelMask;
    }


    public void updateLevel(int hitTimes,long unitValue) {
        // Example: unitValue 100 and hitTimes 100 gives amount 10000 and preAmount 9900, which
        // crosses 10000, so levelState becomes 2 | 0x10 (level 2, level-up set); with hitTimes 101
        // it is plain 2.
        long amount = unitValue*hitTimes;
        long preAmount = amount - unitValue;
        // A preAmount of -1 is below every threshold, so the first hit always carries the level-up
        // flag.
        if(hitTimes == 1) {
            preAmount =-1;
        }

        // Reset on each call so the threshold scan always starts at level 1.
        baseLevel = 0;
        DebugLog.debug("hsw","levelup== pLevel=" + baseLevel + ",mHitTimes=" + hitTimes);
        if(hitTimes == 1) {
            levelState = baseLevel | levelUpFlag;
        } else {
            levelState = baseLevel;
        }
        for(int i = baseLevel + 1 ; i < levelThresholds.length ; ++i) {
            if(amount >= levelThresholds[i-1] && amount < levelThresholds[i]) {
                if(preAmount < levelThresholds[i-1]) {
                    levelState = i | levelUpFlag;
                } else {
                    levelState = i;
                }
                DebugLog.debug("hsw","levelup== preMoney=" + preAmount + ",curMoney=" + amount + ",level=" + levelState);
                return;
            }
        }
    }

    public abstract boolean isSameItem(T newItem);

    public abstract boolean shouldShowLevelUp();

    @Override
    public void onBind(ViewHolder viewHolder) {
        viewHolder.avatar.setImageResource(0);
        viewHolder.avatarBadge.setImageResource(0);
        viewHolder.nameText.setText("");
        viewHolder.messageText.setText("");

        viewHolder.receiverAvatar.setImageResource(0);
        viewHolder.receiverBadge.setImageResource(0);
        viewHolder.receiverNameText.setText("");
        viewHolder.receiverMessageText.setText("");
    }

    /**
     * Holds two parallel sets of views, a sender side and a receiver side, which onBind resets
     * together.
     */
    public static class ViewHolder {
        public CircleImageView avatar;
        public ComboNumberLayout levelBadge;

        public ImageView avatarBadge;
        public TextView nameText;
        public TextView messageText;

        public CircleImageView receiverAvatar;
        public ComboNumberLayout receiverLevelBadge;

        public ImageView receiverBadge;

        public TextView receiverMessageText;
        public TextView receiverNameText;
    }

    public interface LevelListener {
        void onLevelProgress(int numberLevel,int percent);
    }


}
