/*
 * HTTP task for FuncTag 55010004 that builds its URL from ImUrlBuilder.buildTopUserRemoveUrl. It
 * parses the reply with RawJsonParser and passes an untyped ResultCallback to HttpTask.
 */
package com.galmeto.bangim.app.common.userinfo;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

/**
 * Desc : 取消置顶用户
 */
public class TopUserRemoveTask extends HttpTask {
    /**
     * Target user id, sent as topUserId.
     */
    private long userId;

    public TopUserRemoveTask(long topUserId, ResultCallback callback) {
        super(callback);
        this.userId = topUserId;
    }

    @Override
    public String getUrl() {
        return ImUrlBuilder.buildTopUserRemoveUrl(userId);
    }

    @Override
    public BaseParser createResult() {
        return new RawJsonParser();
    }

    @Override
    public int getId() {
        return 55010004;
    }
}
