/*
 * Requests data for one account: getUrl passes the stored account id to ApiUrls.getGameDetailUrl,
 * and createResult returns a fresh GiftIdsParser for each response. Caching is allowed.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GiftIdsParser;

public class AccountDataRequest extends ForegroundHttpTask {

    /**
     * Package-private and set once by the constructor after super runs; getUrl reads it on every
     * call.
     */
    long accountId;

    @Override
    public String getUrl() {
        return ApiUrls.getGameDetailUrl(accountId);
    }

    @Override
    public int getId() {
        return 51050102;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GiftIdsParser createParser() {
        return new GiftIdsParser();
    }

    public AccountDataRequest(long accountId, ResultCallback<GiftIdsParser> callback) {
        super(callback);
        this.accountId = accountId;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
