/*
 * Fetches ApiUrls.getVersionCdnUrl and parses the reply with GiftListParser. Unlike most of its
 * neighbours, it returns false from isCacheable.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GiftListParser;
import com.galmeto.kkcommon.util.DebugLog;

public class ServerUrlRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        // The URL getter is called twice, once for this log and once for the return value.
        DebugLog.debug(tag, "url:" + ApiUrls.getVersionCdnUrl());
        return ApiUrls.getVersionCdnUrl();
    }
    @Override
    public int getId() {
        return 50001103;
    }
    @Override
    public BaseParser createResult() {
        return createParser();
    }
    public GiftListParser createParser() {
        return new GiftListParser();
    }
    public ServerUrlRequest(ResultCallback<GiftListParser> callback) {
        super(callback);
    }
    @Override
    public boolean isCacheable() {
        return false;
    }
}
