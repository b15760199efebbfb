/*
 * Fetches ApiUrls.getTaskStatusUrl and parses the reply with GoldCoinParser. It can be built with
 * or without a Context, and caching is allowed; VersionRequest uses the same URL getter with a
 * different id and parser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GoldCoinParser;

public class OnlineRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        return ApiUrls.getTaskStatusUrl();
    }

    @Override
    public int getId() {
        return 51030106;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GoldCoinParser createParser() {
        return new GoldCoinParser();
    }

    /**
     * Both constructors take a raw ResultCallback, so the delivered parser type is not checked by
     * the compiler.
     */
    public OnlineRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }
    public OnlineRequest(ResultCallback callback) {
        super(callback);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
