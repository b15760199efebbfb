/*
 * Fetches the same ApiUrls.getTaskStatusUrl as OnlineRequest, but under its own id and with
 * GameListParser for the reply. It takes a Context and a raw ResultCallback, and caching is
 * allowed.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GameListParser;

public class VersionRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        return ApiUrls.getTaskStatusUrl();
    }

    @Override
    public int getId() {
        return 51050101;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GameListParser createParser() {
        return new GameListParser();
    }

    /**
     * The raw ResultCallback means the compiler does not check which parser type the callback
     * receives.
     */
    public VersionRequest(Context context, ResultCallback callback) {
        super(context, callback);

    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
