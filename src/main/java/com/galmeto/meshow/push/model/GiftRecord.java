package com.galmeto.meshow.push.model;

/**
 * One gift the broadcaster received, as kept by BottomBar and listed by GiftRecordPopup. A
 * record may stand for several merged sends, so count is the running total.
 */
public class GiftRecord {
    public String senderName;
    public long senderId;
    public String receiverName;
    public long receiverId;
    public int giftId;
    public String giftName;
    /** The gift's unit word, shown after the count. */
    public String giftUnit;
    public int count;
    /** Price of one gift; a negative price hides the value line. */
    public long price;
    /** When the gift arrived, in milliseconds. */
    public long sendTime;
    /** 1 is diamonds, anything else the room money. */
    public int moneyType;
}
