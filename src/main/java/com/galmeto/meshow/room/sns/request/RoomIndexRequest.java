/*
 * Asks for one page of data for a room: the room id and index go to
 * SnsUrlBuilder2.getPageIndexUrl, each reply gets a fresh SingRankParser, and a login is needed.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.SingRankParser;

/**
 * No equals or hashCode override, so two requests with the same room and index are compared by the
 * base class alone.
 */
public class RoomIndexRequest extends ForegroundHttpTask {

    /**
     * Kept as an int, whereas several sibling requests hold room ids as long.
     */
    private int roomId;
    private int index;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public RoomIndexRequest(Context context, int roomId, int index, ResultCallback<SingRankParser> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.index = index;
    }

    @Override
    public int getId() {
        return 51060302;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getPageIndexUrl(roomId, index);
    }

    public SingRankParser createParser() {
        return new SingRankParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

}
