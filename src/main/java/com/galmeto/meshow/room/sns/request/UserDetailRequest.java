/*
 * Requests data for one user through SnsUrlBuilder2.getUserInfoV2Url, needs a login, and reads the
 * reply with SimpleParser. The user id is its only input.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserDetailRequest extends ForegroundHttpTask {

    /**
     * Not final and not compared: with no equals or hashCode override, requests for the same user
     * are compared by the base class only.
     */
    private long userId;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserDetailRequest(Context context, long userId, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public int getId() {
        return 10004017;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getUserInfoV2Url(userId);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }
}
