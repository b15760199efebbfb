package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 上一赛季 最强王者
 */
@Keep
public class SeasonStrongestKingInfos {

    /**
     * portrait PathPrefix
     */
    public String pathPrefix;

    /**
     * 上一赛季最强王者列表
     */
    @SerializedName("lastSeasonStrongestKingTop5")
    public ArrayList<SeasonStrongestKingInfo> ladderChart;
}
