/*
 * Requests a data URL that takes no parameters and parses the reply with a new EmoticonListParser.
 * The URL is logged under the inherited tag before it is returned.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.room.parser.EmoticonListParser;
import com.galmeto.kkcommon.util.DebugLog;

public class NoticeTask extends ForegroundHttpTask {
    public NoticeTask(ResultCallback<EmoticonListParser> callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        // getDataUrl is called once for the log and again for the return.
        DebugLog.debug(tag, "url:" + ApiUrls.getDataUrl());
        return ApiUrls.getDataUrl();
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    /**
     * Public and typed as EmoticonListParser, so callers get the concrete type; createResult
     * exposes it only as BaseParser.
     */
    public EmoticonListParser createParser() {
        return new EmoticonListParser();
    }

    @Override
    public int getId() {
        return 50001016;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
