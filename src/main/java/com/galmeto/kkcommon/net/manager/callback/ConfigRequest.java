/*
 * Fetches ApiUrls.getDataUrl and parses the body with FriendEmoticonConfigParser. The URL is
 * logged at debug level on each getUrl call, and caching is allowed.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FriendEmoticonConfigParser;
import com.galmeto.kkcommon.util.DebugLog;

public class  ConfigRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        // getDataUrl is called twice, once for this log line and once for the return, so the
        // logged string comes from a separate call.
        DebugLog.debug(tag, "url:" + ApiUrls.getDataUrl());
        return ApiUrls.getDataUrl();
    }
    @Override
    public int getId() {
        return 50001104;
    }
    @Override
    public BaseParser createResult() {
        return createParser();
    }
    public FriendEmoticonConfigParser createParser() {
        return new FriendEmoticonConfigParser();
    }
    public ConfigRequest(Context context, ResultCallback<FriendEmoticonConfigParser> callback) {
        super(context, callback);
    }
    @Override
    public boolean isCacheable() {
        return true;
    }
}
