/*
 * Requests a page identified by room type, user id, page number and page size through
 * SnsUrlBuilder2.getTopicSortUrl and parses it with NewsPageParser. All four values feed the URL,
 * equals and hashCode, so two instances built with the same values compare equal when their super
 * state also matches.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.NewsPageParser;

public class RankRequest2 extends ForegroundHttpTask {

    int roomType;
    long userId;
    int pageNo;
    int pageSize;

    /**
     * Parameters arrive in the order roomType, userId, pageNo, pageSize, the same order getUrl
     * passes them on.
     */
    public RankRequest2(Context context, int roomType ,long userId, int pageNo, int pageSize, ResultCallback<NewsPageParser> resultCallback) {
        super(context, resultCallback);
        this.roomType = roomType;
        this.userId = userId;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public int getId() {
        return 20006023;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getTopicSortUrl(roomType, userId, pageNo, pageSize);
    }

    @Override
    public BaseParser createResult() {
        return new NewsPageParser();
    }

    /**
     * Returns a fresh two-element array holding 0 and one other code on each call.
     */
    @Override
    public long[] getIgnoredCodes() {
        return new long[] {0L, 6230002L};
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RankRequest2 that = (RankRequest2) o;

        if (roomType != that.roomType) return false;
        if (userId != that.userId) return false;
        if (pageNo != that.pageNo) return false;
        return pageSize == that.pageSize;

    }

    /**
     * Folds each field in turn with the 31 multiplier; the long userId is reduced to an int by
     * xoring its high and low halves, so userId 5 contributes 5.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + roomType;
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + pageNo;
        result = 31 * result + pageSize;
        return result;
    }
}
