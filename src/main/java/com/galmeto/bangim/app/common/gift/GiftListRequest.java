/*
 * HTTP task for the gift list. It uses the URL from ImUrlBuilder.buildHeartbeatUrl, and a new
 * GiftListParser created by createResult handles the response; GiftCache reads the result.
 */
package com.galmeto.bangim.app.common.gift;

import com.galmeto.bangim.app.common.userinfo.ImUrlBuilder;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

/**
 * 获取礼物列表的请求
 */
public class GiftListRequest extends HttpTask {

    public GiftListRequest(ResultCallback callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return ImUrlBuilder.buildHeartbeatUrl();
    }

    public GiftListParser createParser() {
        return new GiftListParser();
    }

    @Override
    public int getId() {
        return 80011005;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }
}
