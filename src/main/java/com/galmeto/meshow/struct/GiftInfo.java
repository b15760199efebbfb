package com.galmeto.meshow.struct;

/**
 * A gift sent in a one-to-one room, as the room server reports it.
 */
public class GiftInfo {
    public int giftId;
    public int count;
    public long time;
    public String senderNickname;
    public String giftName;
    public int giftCount;
    public String unit;
    public long sendPrice;
    public long totalPrice;  // sendPrice * giftCount
    public long unitPrice;
    public String hitId;
    public long targetId;
    public int total;
}
