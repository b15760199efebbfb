/*
 * A ranking list of UserRankMatchInfo entries, together with one pathPrefix shared by their
 * portraits.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class UserRankMatchs{
    /**
     * portrait PathPrefix
     */
    public String pathPrefix;

    /**
     * 排位赛排行榜
     */
    public ArrayList<UserRankMatchInfo> ladderChart;
}
