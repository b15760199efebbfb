/*
 * Foreground request that sends a long user id to SnsUrlBuilder2.getCatchSignUrl and reads the
 * reply with CameraIdParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.CameraIdParser;

public class UserSnsRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // Returns a new CameraIdParser each time through createParser, which keeps the narrower
        // type for callers.
        return createParser();
    }

    public UserSnsRequest(Context context, long userId, ResultCallback<CameraIdParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getCatchSignUrl(userId);
    }

    public CameraIdParser createParser() {
        return new CameraIdParser();
    }

    @Override
    public int getId() {
        return 51060202;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    /**
     * Set once by the constructor; getUrl reads it.
     */
    private long userId;
}
