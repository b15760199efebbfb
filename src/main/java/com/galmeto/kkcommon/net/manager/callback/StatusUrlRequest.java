/*
 * Each getUrl call logs the address at debug level before returning it. The parser class comes
 * from the room parser package rather than the shared one, and only a callback is needed to build
 * the task.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.room.parser.StickerListParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * Fetches the CDN JSON config and parses it with StickerListParser; the result is cacheable.
 */
public class StatusUrlRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        // getCdnJsonUrl runs twice per call, once for this log and once for the return value.
        DebugLog.debug(tag, "url:" + ApiUrls.getCdnJsonUrl());
        return ApiUrls.getCdnJsonUrl();
    }
    @Override
    public int getId() {
        return 50001017;
    }
    @Override
    public BaseParser createResult() {
        return createParser();
    }
    public StickerListParser createParser() {
        return new StickerListParser();
    }
    public StatusUrlRequest(ResultCallback<StickerListParser> callback) {
        super(callback);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
