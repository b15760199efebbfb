/*
 * Room-list request for a user id and a count: getUrl feeds its own id, userId and count to
 * SnsUrlBuilder2.getTypedUserListUrl, and RoomListParser reads the reply. equals and hashCode
 * combine both fields with the base checks.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserCountSnsRequest extends HttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserCountSnsRequest(long userId, int count, ResultCallback<RoomListParser> callback) {
        super(callback);
        this.userId = userId;
        this.count = count;
    }

    @Override
    public String getUrl() {
        // The URL calls getId(), so a subclass that overrides it would change the query
        // as well.
        return SnsUrlBuilder2.getTypedUserListUrl(getId(), userId, count);
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }

    @Override
    public int getId() {
        return 10003003;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        UserCountSnsRequest that = (UserCountSnsRequest) o;

        if (userId != that.userId) return false;
        // A differing id or count makes the requests unequal.
        return count == that.count;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into 32 bits by xoring its halves, as Long.hashCode does: userId
        // 2^32 + 7 has high half 1 and low half 7, so it contributes 6.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + count;
        return result;
    }

    private long userId;
    private int count;
}
