/*
 * HTTP task that sends count copies of giftId to targetId; GiftCache.sendGift creates it. getUrl
 * builds the request URL from those three values through ImUrlBuilder.buildSendGiftUrl, and
 * createResult supplies a GiftSendParser for the response.
 */
package com.galmeto.bangim.app.common.gift;

import com.galmeto.bangim.app.common.userinfo.ImUrlBuilder;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

/**
 * 发送礼物的请求
 */
public class GiftSendRequest extends HttpTask {

    private long targetId;
    private int giftId;
    private int count;

    public GiftSendRequest(ResultCallback<GiftSendParser> callback, long targetId, int giftId, int count) {
        super(callback);
        this.targetId = targetId;
        this.giftId = giftId;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ImUrlBuilder.buildSendGiftUrl(targetId, giftId, count);
    }

    public GiftSendParser createParser() {
        return new GiftSendParser();
    }

    @Override
    public int getId() {
        return 80010808;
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
