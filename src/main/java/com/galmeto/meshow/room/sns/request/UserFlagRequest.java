/*
 * Fetches data for one user via SnsUrlBuilder2.getMusicUrl and needs a login. A new
 * SingleSingRankParser is made each time createResult is called.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.SingleSingRankParser;

public class UserFlagRequest extends ForegroundHttpTask {

    /**
     * Passed unchanged to the URL builder. With no equals override, request identity is left to
     * the base class.
     */
    private long userId;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserFlagRequest(Context context, long userId, ResultCallback<SingleSingRankParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public int getId() {
        return 51060303;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getMusicUrl(userId);
    }

    public SingleSingRankParser createParser() {
        return new SingleSingRankParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

}
