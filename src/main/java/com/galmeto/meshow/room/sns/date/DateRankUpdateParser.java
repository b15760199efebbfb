package com.galmeto.meshow.room.sns.date;

import com.galmeto.kkcommon.room.parser.JsonBean;

import org.json.JSONObject;

/**
 * A gift changed the ranks: the sender and the new ranks of receiver and sender.
 */
public class DateRankUpdateParser extends JsonBean {

    private long senderId;
    private int receiverRank;
    private int senderRank;

    public DateRankUpdateParser(JSONObject json) {
        super(json);
    }

    public long getSenderId() {
        return senderId;
    }

    public int getReceiverRank() {
        return receiverRank;
    }

    public int getSenderRank() {
        return senderRank;
    }

    /** Missing keys read as 0. */
    public void parse() {
        senderId = json.optLong("senderId");
        receiverRank = json.optInt("receiverRank");
        senderRank = json.optInt("senderRank");
    }
}
