/*
 * Foreground request that gives a long user id to SnsUrlBuilder2.getCatchDetailUrl, with
 * DollRoomDetailParser reading the reply.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.DollRoomDetailParser;

public class UserSnsListRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // Each call returns a fresh DollRoomDetailParser, so results do not share a parser.
        return createParser();
    }

    public UserSnsListRequest(Context context, long userId, ResultCallback<DollRoomDetailParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // The id is read here, when the URL is built, and is not cached as a string.
        return SnsUrlBuilder2.getCatchDetailUrl(userId);
    }

    public DollRoomDetailParser createParser() {
        return new DollRoomDetailParser();
    }

    @Override
    public int getId() {
        return 51060203;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    private long userId;
}
