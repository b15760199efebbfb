/*
 * Sends a wallet record as a background task: the user id, type, amount, count, time and status
 * all go into ApiUrls.getGiftSendUrl, and the reply is read by a RedPacketParser. reset always
 * answers true. equals and hashCode cover all six values on top of the superclass's own, with a
 * boxed user id that is compared null-safely.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.ServerCode;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RedPacketParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.BackgroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class WalletRecordRequest extends BackgroundHttpTask<RedPacketParser> {

    /**
     * Boxed Long, so equals and hashCode must handle null and compare by value rather than by
     * reference.
     */
    private Long userId;
    int type;
    private long amount, time;
    private int count, status;

    @Override
    public RedPacketParser createResult() {
        return createParser();
    }

    public WalletRecordRequest(Context context, Long userId, int type, long amount, int count, long time, int status, ResultCallback<RedPacketParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.type = type;
        this.amount = amount;
        this.count = count;
        this.time = time;
        this.status = status;
    }

    @Override
    public String getUrl() {
        // Unboxes userId to a primitive here, so the URL always carries a plain long.
        return ApiUrls.getGiftSendUrl(userId.longValue(), type, amount, count, time, status);
    }

    @Override
    public boolean reset() {
        return true;
    }

    public RedPacketParser createParser() {
        return new RedPacketParser();
    }

    @Override
    public int getId() {
        return ServerCode.HEARTBEAT_CODE;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + count;
        // time and amount are folded from 64 to 32 bits by XORing their high and low halves.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + (int) (amount ^ (amount >>> 32));
        // A null userId contributes 0, matching equals, which treats two null ids as equal.
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        result = prime * result + type;
        result = prime * result + status;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Fields are compared in the same order they are hashed.
        WalletRecordRequest other = (WalletRecordRequest) obj;
        if (count != other.count)
            return false;
        if (time != other.time)
            return false;
        if (amount != other.amount)
            return false;
        // Null-safe check of the boxed id: Long.equals compares values, so two separate Long
        // objects holding the same number match.
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        if (type != other.type)
            return false;
        if (status != other.status)
            return false;
        return true;
    }

}
