/*
 * Foreground request that hands a long user id to SnsUrlBuilder2.getCatchRoomUrl and parses the
 * reply with CatchRecordParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.CatchRecordParser;

public class UserSnsDetailRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // Delegates to createParser, so the base class and direct callers both get a new parser of
        // the same kind.
        return createParser();
    }

    public UserSnsDetailRequest(Context context, long userId, ResultCallback<CatchRecordParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getCatchRoomUrl(userId);
    }

    public CatchRecordParser createParser() {
        return new CatchRecordParser();
    }

    @Override
    public int getId() {
        return 51060204;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    /**
     * Written only in the constructor and read by getUrl.
     */
    private long userId;
}
