/*
 * Season data holder; isSeasonEnd reads a sentinel value stored in remainingTime.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

/**
 * 当前赛季信息
 */
@Keep
public class CurrentSeasonInfo {
    /**
     * 赛季ID
     */
    public long seasonId;

    /**
     * 当前奖池金额
     */
    public long goldPool;

    /**
     * 赛季剩余时间
     */
    public long remainingTime;

    /**
     * 赛季名字
     */
    public String seasonName;

    public boolean isSeasonEnd() {
        // Only exactly -1 counts as ended; 0 and other negatives do not.
        return remainingTime == -1;
    }
}
