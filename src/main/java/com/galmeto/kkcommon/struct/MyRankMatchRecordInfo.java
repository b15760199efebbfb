package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

/**
 * My Rank Match Record Info
 */
@Keep
public class MyRankMatchRecordInfo{

    /**
     * userId of the opponent
     */
    public long opponentUserId;

    /**
     * nick name of the opponent
     */
    public String opponentNickname;

    /**
     * gender of the opponent
     */
    public long opponentGender;

    /**
     * portrait of the opponent
     */
    public String opponentPortrait;

    /**
     * My rank match result
     */
    public int ladderMatchResult;

    /**
     * My rank match received score
     */
    public int receiveScore;
}
