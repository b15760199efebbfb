/*
 * Requests data for a room id via SnsUrlBuilder2.getMedalWearUrl and parses it with
 * MedalListParser; the constructor takes the callback before the room id.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;

/***
 * user medal wear request
 */
public class RoomGiftRequest extends ForegroundHttpTask {



    /**
     * Stored as a long and passed unchanged to the URL builder.
     */
    private long roomId;

    public RoomGiftRequest(Context context, ResultCallback<MedalListParser> resultCallback, long roomId) {
        super(context, resultCallback);
        this.roomId = roomId;
    }

    @Override
    public int getId() {
        return 10005065;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getMedalWearUrl(roomId);
    }

    /**
     * Returns createParser's result, a new MedalListParser on each call.
     */
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    public MedalListParser createParser() {
        return new MedalListParser();
    }
}
