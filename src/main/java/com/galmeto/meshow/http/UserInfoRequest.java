/*
 * Foreground HTTP task that builds its URL with ApiUrls.getDpVerifyUrl from the nickname and user
 * id, reads the reply with a fresh SimpleParser, and reports the fixed id 51010107 and a reset
 * flag of true.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.SimpleParser;

public class UserInfoRequest extends ForegroundHttpTask<SimpleParser> {
    private String nickname;
    private long userId;

    /**
     * The callback comes before nickname and userId here, unlike MeshowRequest, MultiParamRequest
     * and UserTagRequest, which take it last.
     */
    public UserInfoRequest(Context ctx, ResultCallback<SimpleParser> callback, String nickname, long userId) {
        super(ctx, callback);
        this.nickname = nickname;
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getDpVerifyUrl(nickname, userId);
    }

    @Override
    public SimpleParser createResult() {
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 51010107;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
