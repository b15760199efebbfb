/*
 * Reads a configuration value by key. The key goes into ApiUrls.getKeyValueUrl, and createResult
 * picks the parser from the key: an IntValueParser for "mala_hall_sort_ruler" and a
 * ConfigInfoParser for any other key.
 */
package com.galmeto.meshow.http;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ConfigInfoParser;
import com.galmeto.kkcommon.parser.IntValueParser;
import com.galmeto.kkcommon.util.DebugLog;

public class GetUrlContentReq extends ForegroundHttpTask {
    private String url;

    public GetUrlContentReq(String url, ResultCallback<BaseParser> resultCallback) {
        super(resultCallback);
        this.url = url;
    }

    @Override
    public String getUrl() {
        // Builds the URL twice, once for the debug log and once for the return value.
        DebugLog.debug(tag, "url:"+ApiUrls.getKeyValueUrl(url));
        return ApiUrls.getKeyValueUrl(url);
    }

    @Override
    public BaseParser createResult() {
        BaseParser baseParser;
        // A switch on a String calls url.hashCode, so a null key throws NullPointerException here.
        switch (url) {
            case "mala_hall_sort_ruler":
                baseParser = new IntValueParser();
                break;
            default:
                baseParser = new ConfigInfoParser();
        }
        return baseParser;
    }

    @Override
    public int getId() {
        return 50001112;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the key into the inherited hash with the multiplier 31. A null key adds 0.
        return super.hashCode() * 31 + (url != null ? url.hashCode() : 0);
    }
}
