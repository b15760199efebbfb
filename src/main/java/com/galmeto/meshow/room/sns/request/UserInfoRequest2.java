/*
 * Requests by user id through SnsUrlBuilder2.getWalletUrl and parses the reply with
 * UserInfoParser; equality and hashing cover the super state and userId only.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.UserInfoParser;

public class UserInfoRequest2 extends ForegroundHttpTask {

    private long userId;

    public UserInfoRequest2(Context context, long userId, ResultCallback<UserInfoParser> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
    }

    @Override
    public int getId() {
        return 51010101;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getWalletUrl(userId);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    /**
     * Requires the exact same class, so a subclass instance with the same userId is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserInfoRequest2 that = (UserInfoRequest2) o;

        return userId == that.userId;

    }

    /**
     * userId is folded to an int by xoring its high and low 32 bits; for userId 2^32 + 1 the
     * halves 1 and 1 cancel, giving 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    public UserInfoParser createParser() {
        return new UserInfoParser();
    }
}
