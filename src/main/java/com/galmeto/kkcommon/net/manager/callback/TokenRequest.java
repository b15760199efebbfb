/*
 * Sends a single token string to ApiUrls.getWishOrderUrlAlt on a plain HttpTask and parses the
 * reply with a SimpleParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class TokenRequest extends HttpTask {

    /**
     * Public and non-final, so callers can replace the token after construction and the next
     * getUrl call uses the new value.
     */
    public String token;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public TokenRequest(String token, ResultCallback<SimpleParser> callback) {
        super(callback);
        this.token = token;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getWishOrderUrlAlt(token);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 51050511;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
