/*
 * Requests one page for a user through SnsUrlBuilder2.getNewsOrderUrl and parses it with
 * UserNewsParser. userId, pageNo and pageSize feed the URL, equals and hashCode alike, and
 * getIgnoredCodes supplies a fixed pair of codes.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.UserNewsParser;

public class UserRankRequest extends ForegroundHttpTask {

    private long userId;
    private int pageNo;
    private int pageSize;

    public UserRankRequest(Context context, long userId, int pageNo, int pageSize, ResultCallback<UserNewsParser> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public int getId() {
        return 20006004;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getNewsOrderUrl(userId, pageNo, pageSize);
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
     * Returns a new two-element array holding 0 and one other code on each call.
     */
    @Override
    public long[] getIgnoredCodes() {
        return new long[] {0L, 6040102L};
    }

    /**
     * Uses instanceof rather than a class comparison, so a subclass instance can pass the type
     * check; a null o fails it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserRankRequest)) return false;
        if (!super.equals(o)) return false;

        UserRankRequest that = (UserRankRequest) o;

        if (userId != that.userId) return false;
        if (pageNo != that.pageNo) return false;
        return pageSize == that.pageSize;

    }

    /**
     * Mixes the three fields in order with multiplier 31; for super hash 0, userId 1, pageNo 2 and
     * pageSize 20 this gives ((31*0+1)*31+2)*31+20 = 33*31+20 = 1043.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + pageNo;
        result = 31 * result + pageSize;
        return result;
    }

    public UserNewsParser createParser() {
        return new UserNewsParser();
    }
}
