/*
 * Fetches ApiUrls.getRoomDetailUrl for a room id fixed at construction and parses the reply with
 * FanFeedBackParser. Caching is allowed.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FanFeedBackParser;

public class RoomInfoRequest extends ForegroundHttpTask {
    private long roomId;

    @Override
    public String getUrl() {
        return ApiUrls.getRoomDetailUrl(roomId);
    }

    @Override
    public int getId() {
        return 50001030;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public FanFeedBackParser createParser() {
        return new FanFeedBackParser();
    }

    /**
     * Unlike most constructors here, the callback comes before the id; roomId is stored after
     * super runs, and getUrl reads it.
     */
    public RoomInfoRequest(Context context, ResultCallback<FanFeedBackParser> callback, long roomId) {
        super(context, callback);
        this.roomId = roomId;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
