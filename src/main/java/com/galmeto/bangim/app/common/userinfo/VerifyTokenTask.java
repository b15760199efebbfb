/*
 * HTTP task for FuncTag 50001009 that checks a user id and token through the signed URL from
 * ImUrlBuilder.buildVerifiedUserUrl. It parses the reply with SigResponseParser, which exposes the
 * TagCode and sig.
 */
package com.galmeto.bangim.app.common.userinfo;

import android.text.TextUtils;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

/**
 * 当前token是否有效
 */
public class VerifyTokenTask extends HttpTask {
    private long userId;
    private String token;

    @Override
    public BaseParser createResult() {
        return createParser();
    }


    /**
     * The arguments come in the order userId, callback, token, unlike SessionListTask, which takes
     * the token before the callback.
     */
    public VerifyTokenTask(long userId, ResultCallback<SigResponseParser> callback, String token) {
        super(callback);
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String getUrl() {
        // The URL is rebuilt on each call, so the sv signature uses the channel and version values
        // current at that moment.
        return ImUrlBuilder.buildVerifiedUserUrl(userId, token);
    }

    public SigResponseParser createParser() {
        return new SigResponseParser();
    }


    @Override
    public int getId() {
        return 50001009;
    }

    /**
     * Equal only for the same concrete class with the same userId and token, and TextUtils.equals
     * treats two null tokens as equal. This is stricter than UserListTask's instanceof check,
     * which admits subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VerifyTokenTask that = (VerifyTokenTask) o;
        return this.userId == that.userId && (TextUtils.equals(this.token, that.token));
    }
}
