/*
 * HTTP task that fetches data for another user with FuncTag 55010007 through
 * ImUrlBuilder.buildToUserUrl. It parses the reply with RawJsonParser, so the caller gets TagCode
 * plus the raw JSON text.
 */
package com.galmeto.bangim.app.common.userinfo;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

/**
 * Desc : 获取对方用户详情
 */
public class ToUserInfoTask extends HttpTask {
    /**
     * Target id, sent as toUserId.
     */
    private long userId;

    public ToUserInfoTask(long toUserId, ResultCallback<RawJsonParser> callback) {
        super(callback);
        this.userId = toUserId;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public String getUrl() {
        return ImUrlBuilder.buildToUserUrl(userId);
    }

    public RawJsonParser createParser() {
        return new RawJsonParser();
    }

    @Override
    public int getId() {
        return 55010007;
    }
}
