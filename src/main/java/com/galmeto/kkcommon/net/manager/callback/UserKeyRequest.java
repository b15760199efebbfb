/*
 * Sends a user id and a key string to ApiUrls.getUserMessageUrl as a foreground task and parses
 * the reply with a SimpleParser; reset always answers true.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserKeyRequest extends ForegroundHttpTask {

    private long userId;
    private String key;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserKeyRequest(Context context, long userId, String key, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.key = key;
    }

    @Override
    public String getUrl() {
        // Both values go into the URL in constructor order, userId then key.
        return ApiUrls.getUserMessageUrl(userId, key);
    }

    public SimpleParser createParser() {
        // Fresh parser each time, so state from an earlier reply never carries over.
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 51090201;
    }

    @Override
    public boolean reset() {
        return true;
    }

}
