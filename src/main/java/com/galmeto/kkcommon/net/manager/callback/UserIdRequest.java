/*
 * Requests ApiUrls.getChannelUrl on a plain HttpTask and reads the reply with a SimpleParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserIdRequest extends HttpTask {

    long userId;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserIdRequest(long userId, ResultCallback<SimpleParser> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // getChannelUrl takes no arguments, so every instance of this class targets the same URL.
        return ApiUrls.getChannelUrl();
    }

    /**
     * A new parser per call, so no parsed state is shared between instances.
     */
    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 10007006;
    }
}
