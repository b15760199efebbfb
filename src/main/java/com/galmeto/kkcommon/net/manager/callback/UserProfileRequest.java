/*
 * Fetches ApiUrls.getUserSimpleUrl for a user id and parses the reply with UserLiveParser. It
 * extends HttpTask directly and may be built with or without a Context. It returns true from
 * shouldRetry and false from isCacheable.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.UserLiveParser;

public class UserProfileRequest extends HttpTask {
    private long userId;

    @Override
    public String getUrl() {
        return ApiUrls.getUserSimpleUrl(userId);
    }

    @Override
    public int getId() {
        return 10005042;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserLiveParser createParser() {
        return new UserLiveParser();
    }

    public UserProfileRequest(Context context, long userId, ResultCallback<UserLiveParser> callback) {
        super(context,callback);
        this.userId = userId;
    }

    /**
     * Same as the other constructor minus the Context; both set userId after super, and getUrl
     * reads it.
     */
    public UserProfileRequest(long userId, ResultCallback<UserLiveParser> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

}
