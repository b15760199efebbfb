/*
 * Requests the URL from ApiUrls.getWalletUrl, which takes no arguments, and hands the reply to a
 * new GameMoneyParser. The ResultCallback is taken raw, so nothing checks at compile time that the
 * callback expects a GameMoneyParser.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.http.parser.GameMoneyParser;

public class GetConfigReq extends ForegroundHttpTask {
    public GetConfigReq(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getWalletUrl();
    }

    public GameMoneyParser createParser() {
        return new GameMoneyParser();
    }

    @Override
    public int getId() {
        return 51030104;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }
}
