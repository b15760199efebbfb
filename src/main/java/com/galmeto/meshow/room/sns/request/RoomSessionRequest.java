/*
 * Carries five values, mode, room id, type, start time and end time, into
 * SnsUrlBuilder2.getShareUrl. The call needs a login and its reply is read by SimpleParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class RoomSessionRequest extends ForegroundHttpTask {

    /**
     * mode, roomId and type are package-private and mutable, while the two times are final; getUrl
     * reads whatever the fields hold when it runs.
     */
    int mode;
    long roomId;
    int type;
    private final long startTime;
    private final long endTime;

    public RoomSessionRequest(Context context, int mode, long roomId, int type, long startTime, long endTime, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.mode = mode;
        this.roomId = roomId;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public BaseParser createResult() {
        return new SimpleParser();
    }

    @Override
    public String getUrl() {
        // The argument order must match getShareUrl's parameters. Swapping startTime and endTime
        // would still compile, since both are long.
        return SnsUrlBuilder2.getShareUrl(mode, roomId, type, startTime, endTime);
    }

    @Override
    public int getId() {
        return 20010021;
    }

    @Override
    public boolean needLogin() {
        return true;
    }
}
