/*
 * Builds a request that needs a token and whose URL comes from SnsUrlBuilder2.getWithdrawSignUrl
 * for one user id. The reply is read with a plain SimpleParser. The overrides of
 * ForegroundHttpTask supply the URL, id, token flag and parser, and createResult returns the same
 * kind of parser that createParser gives typed callers.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class GetAccountAuthReq extends ForegroundHttpTask {

    private int userId;

    public GetAccountAuthReq(Context context, int userId, ResultCallback<SimpleParser> resultCallback) {
        super(context, resultCallback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getWithdrawSignUrl(userId);
    }

    @Override
    public int getId() {
        return 51010607;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public SimpleParser createParser() {
        return new SimpleParser() {

        };
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // Returns a new array on each call with 25 values: 0, 10000001, 10000000 and every code
        // from 5101060801 to 5101060823 except 5101060812.
        return new long[]{0L, 10000001L, 10000000L, 5101060801L, 5101060802L,
                5101060803L, 5101060804L, 5101060805L, 5101060806L, 5101060807L, 5101060808L,
                5101060809L, 5101060810L, 5101060811L, 5101060813L, 5101060814L, 5101060815L,
                5101060816L, 5101060817L, 5101060818L, 5101060819L, 5101060820L, 5101060821L,
                5101060822L, 5101060823L};
    }
}
