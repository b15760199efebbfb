/*
 * Passes a user token to SnsUrlBuilder2.getBankCardUrl and reads the reply with a plain
 * SimpleParser. The token is set once in the constructor. needsToken still returns true, whatever
 * token is passed here.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class GetPhoneBindingReq extends ForegroundHttpTask {
    private String userToken;

    public GetPhoneBindingReq(Context context, String userToken, ResultCallback<SimpleParser> resultCallback) {
        super(context, resultCallback);
        this.userToken = userToken;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getBankCardUrl(userToken);
    }

    public SimpleParser createParser() {
        // A plain SimpleParser, not an anonymous subclass as in some sibling requests.
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 51010605;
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
