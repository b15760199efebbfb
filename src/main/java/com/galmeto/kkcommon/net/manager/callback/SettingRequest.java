/*
 * Fetches ApiUrls.getTaskListUrl and parses the reply with CheckInParser. It takes a Context and a
 * raw ResultCallback, so the parser type handed to the callback is not checked by the compiler.
 * Caching is allowed.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.CheckInParser;

public class SettingRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        return ApiUrls.getTaskListUrl();
    }

    @Override
    public int getId() {
        return 51010301;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public CheckInParser createParser() {
        return new CheckInParser();
    }

    public SettingRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
