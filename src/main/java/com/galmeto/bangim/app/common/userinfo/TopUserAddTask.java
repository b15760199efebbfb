/*
 * HTTP task for FuncTag 55010005 that builds its URL from ImUrlBuilder.buildTopUserUrl for the
 * given user and parses the reply with RawJsonParser. Unlike the other tasks here, its constructor
 * takes no ResultCallback.
 */
package com.galmeto.bangim.app.common.userinfo;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.parser.BaseParser;

/**
 * Desc : 添加置顶用户
 */
public class TopUserAddTask extends HttpTask {
    private long userId;

    public TopUserAddTask(long topUserId) {
        this.userId = topUserId;
    }

    @Override
    public String getUrl() {
        return ImUrlBuilder.buildTopUserUrl(userId);
    }

    @Override
    public BaseParser createResult() {
        return new RawJsonParser();
    }

    @Override
    public int getId() {
        return 55010005;
    }
}
