/*
 * Foreground request with two ints sent, in order, to SnsUrlBuilder2.getReportListUrl, with
 * NewsListParser2 reading the reply. Unlike the other two-int requests, it takes no Context and
 * defines equals and hashCode over both ints plus the base checks.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser2;

public class TwoIntSnsRequest extends ForegroundHttpTask {

    public TwoIntSnsRequest(int first, int second, ResultCallback<NewsListParser2> callback) {
        super(callback);
        this.first = first;
        this.second = second;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getReportListUrl(first, second);
    }

    @Override
    public BaseParser createResult() {
        return new NewsListParser2();
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    @Override
    public int getId() {
        return 20000403;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        TwoIntSnsRequest that = (TwoIntSnsRequest) o;

        // Either int differing makes the requests unequal, even when the base checks pass.
        if (first != that.first) return false;
        return second == that.second;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + first;
        // With base hash 0, first 4 and second 7 give 4*31 + 7 = 131, while swapping them gives
        // 7*31 + 4 = 221.
        result = 31 * result + second;
        return result;
    }

    int first, second;
}
