/*
 * Declares a parameterless call that needs a login: its URL comes from
 * SnsUrlBuilder2.getCategoryListUrl and each response is read by a new PlayTogetherParser. With no
 * fields, every instance builds the same URL.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.httpparser.PlayTogetherParser;

public class HomeConfigRequest extends ForegroundHttpTask {

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    /**
     * Uses the base constructor without a Context. The raw ResultCallback leaves the result type
     * unchecked at compile time.
     */
    public HomeConfigRequest(ResultCallback callback) {
        super(callback);
    }

    @Override
    public int getId() {
        return 51070201;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getCategoryListUrl();
    }

    public PlayTogetherParser createParser() {
        return new PlayTogetherParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }
}
