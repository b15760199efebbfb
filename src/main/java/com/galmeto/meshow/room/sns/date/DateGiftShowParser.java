package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * A gift shown in a dating room: who received it, which gift and how many.
 */
public class DateGiftShowParser extends JsonBean {

    private long receiverId;
    private long giftId;
    private int count;

    public DateGiftShowParser(JSONObject json) {
        super(json);
    }

    public long getReceiverId() {
        return receiverId;
    }

    public long getGiftId() {
        return giftId;
    }

    public int getCount() {
        return count;
    }

    /** Missing keys read as 0. */
    public void parse() {
        receiverId = json.optLong("receiverId");
        giftId = json.optLong("giftId");
        count = json.optInt("count");
    }
}
