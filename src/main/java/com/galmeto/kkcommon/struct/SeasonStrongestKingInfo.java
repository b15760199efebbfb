package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

/**
 * 上一赛季 最强王者
 */
@Keep
public class SeasonStrongestKingInfo {

    /**
     * 排名
     */
    public int ranking;

    /**
     * 王者的 id
     */
    public long userId;

    /**
     * 王者用户的 nickname
     */
    public String nickname;

    /**
     * 王者用户的 gender
     */
    public int gender;

    /**
     * 王者用户的 portrait
     */
    public String portrait;

    /**
     * 打赏K币总数
     */
    public long showMoneyCount;
}
