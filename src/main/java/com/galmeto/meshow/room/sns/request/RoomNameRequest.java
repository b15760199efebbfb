/*
 * Requests by room id through ApiUrls.getRoomOwnerUrl rather than SnsUrlBuilder2 and parses the
 * reply with HotRoomInfoParser. Equality and hashing cover the super state plus roomId.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.httpparser.HotRoomInfoParser;

public class RoomNameRequest extends HttpTask {

    private long roomId;

    public RoomNameRequest(ResultCallback<HotRoomInfoParser> resultCallback, long roomId) {
        super(resultCallback);
        this.roomId = roomId;
    }

    @Override
    public int getId() {
        return 50001018;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRoomOwnerUrl(roomId);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    /**
     * Requires the exact same class; roomId is compared as a primitive long.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RoomNameRequest that = (RoomNameRequest) o;

        return roomId == that.roomId;

    }

    /**
     * The long roomId is folded to an int by xoring its two 32-bit halves, as Long.hashCode does;
     * roomId 7 adds 7 to 31 times the super hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        return result;
    }

    public HotRoomInfoParser createParser() {
        return new HotRoomInfoParser();
    }
}
