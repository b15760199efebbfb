package com.galmeto.meshow.struct;

/**
 * Time slot running from start to end, with a status and a label.
 */
public class ScheduleSlot {
    public long startTime;
    public long endTime;
    public int status;
    public String label;
    /** The lucky gift box this slot stands for, and who sent it. */
    public long giftBoxId;
    public long sendUserId;
    public String sendUserNickName;
    public int sendUserRichLevel;
}
