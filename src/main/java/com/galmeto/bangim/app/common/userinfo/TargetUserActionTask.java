/*
 * HTTP task that sends the FuncTag 55010006 request from ImUrlBuilder.buildToUserBlockUrl for one
 * target user. It hands the reply to an EmptyResponseParser, so the parsed code is -1 whatever the
 * body says.
 */
package com.galmeto.bangim.app.common.userinfo;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

/**
 * Desc : 对某个用户进行行为
 */
public class TargetUserActionTask extends HttpTask {
    /**
     * Holds the target's id, sent as toUserId, not the current user's id.
     */
    long userId;

    public TargetUserActionTask(long toUserId, ResultCallback<EmptyResponseParser> callback) {
        super(callback);
        this.userId = toUserId;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public String getUrl() {
        return ImUrlBuilder.buildToUserBlockUrl(userId);
    }

    public EmptyResponseParser createParser() {
        return new EmptyResponseParser();
    }

    @Override
    public int getId() {
        return 55010006;
    }
}
