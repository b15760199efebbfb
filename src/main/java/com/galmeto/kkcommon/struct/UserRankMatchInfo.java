package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Rank Match UserInfo
 */
@Keep
public class UserRankMatchInfo implements Serializable{
    /**
     * My Rank User Id
     */
    public long userId;

    /**
     * My Rank nickname
     */
    public String nickname;

    /**
     * My Rank gender
     */
    public int gender;

    /**
     * My Rank portrait
     */
    public String portrait;


    /**
     * My Rank Game Dan
     */
    public int gameDan;

    /**
     * My Rank Game Dan Name
     */
    public String gameDanName;

    /**
     * my rank integral
     */
    public int integral;

    /**
     * My Rank winning rate
     */
    public int winningRate;

    /**
     * My Rank Match  Lasting time
     */
    public int time;

    /**
     *  Next level GameDan
     */
    public int nextLevelGameDan;

    /**
     * My Rank Match Next level GameDan Name
     */
    public String nextLevelGameDanName;

    /**
     * My Rank Match Next level Integral
     */
    public int nextLevelIntegral;

    /**
     * My Rank Match Ranking
     */
    public int ranking;

    /**
     * portrait PathPrefix
     */
    public String pathPrefix;
}
