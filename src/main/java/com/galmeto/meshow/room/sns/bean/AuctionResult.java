/*
 * Carries an auction update read from JSON, with two helpers that test its sold type and its
 * rejected-bid code.
 */
package com.galmeto.meshow.room.sns.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class AuctionResult {
    public int code; // 1001：出价低于当前价，加价失败
    public String nickname; // 当前出最高价者的昵称
    public String portrait; // 当前出最高价者的头像地址
    /**
     * Gson fills this from either price or nowPrice; if both keys appear, the one read last wins.
     */
    @SerializedName(value = "price", alternate = "nowPrice")
    public long price; // 交易时为成交价
    public long saleId; // 竞拍ID
    public int type; // 1-已售出
    public long userId; // 当前出最高价者的用户ID

    public boolean isUnsold() { return type != 1; }  // 流拍
    public boolean markUpFail() { return code == 1001; }  // 出价低于当前价
}
