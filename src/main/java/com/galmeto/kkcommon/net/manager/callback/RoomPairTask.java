/*
 * Requests the follow URL for an id and subId pair and parses the reply with a new
 * FollowFansParser. One constructor takes a callback; the other passes only the Context to the
 * base class. Equality and hashing combine the base class state with id alone, so subId does not
 * affect them.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class RoomPairTask extends ForegroundHttpTask {

    private long id;
    private long subId;

    public RoomPairTask(Context context, long id, long subId, ResultCallback<FollowFansParser> resultResultCallback) {
        super(context, resultResultCallback);
        this.id = id;
        this.subId = subId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getFollowUrl(id, subId);
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public FollowFansParser createParser() {
        return new FollowFansParser();
    }

    @Override
    public int getId() {
        return 10003001;
    }

    /**
     * Variant without a callback; it sets both fields the same way as the other constructor.
     */
    public RoomPairTask(Context context, long id, long subId) {
        super(context);
        this.id = id;
        this.subId = subId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // XORs the high and low halves of id. Example: id 0x1_00000002 XOR 0x1 gives 0x1_00000003,
        // which casts to int 3.
        result = prime * result + (int) (id ^ (id >>> 32));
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
        RoomPairTask other = (RoomPairTask) obj;
        if (id != other.id)
            return false;
        return true;
    }

}
