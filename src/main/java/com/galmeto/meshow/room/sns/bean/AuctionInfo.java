package com.galmeto.meshow.room.sns.bean;

import android.support.annotation.Keep;

@Keep
public class AuctionInfo {
    public long askingPrice; // 起拍价
    public long markUp; // 加价幅度
    public String mobileNo; // 手机号码
    public String productName; // 商品名称
    public int postage; // 包邮状态
    public long saleId; // 竞拍ID

}
