/*
 * Requests the fixed endpoint from ApiUrls.getTaskStatusUrl rather than one from SnsUrlBuilder2,
 * reads replies with a PostersParser and needs a login. With no fields, every instance asks for
 * the same URL.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;

public class SettingsRequest2 extends ForegroundHttpTask {

    /**
     * The raw ResultCallback means the callback's result type is not checked against
     * PostersParser.
     */
    public SettingsRequest2(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public int getId() {
        return 10004015;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getTaskStatusUrl();
    }

    public PostersParser createParser() {
        return new PostersParser();
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

}
