/*
 * Asks for a room list keyed by one int, which goes to SnsUrlBuilder2.getFollowCountUrl, and a
 * RoomListParser reads the reply. The int is the only state and is final, so the part it adds to
 * equals and hashCode, on top of the base HttpTask checks, cannot change after construction.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class KeyedSnsRequest extends HttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public KeyedSnsRequest(int secondValue, ResultCallback<RoomListParser> callback) {
        super(callback);
        this.value = secondValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        KeyedSnsRequest that = (KeyedSnsRequest) o;

        return value == that.value;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With a base hash h and value 5 this yields 31*h + 5, so equal values give equal hashes,
        // as equals requires.
        result = 31 * result + value;
        return result;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getFollowCountUrl(value);
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }

    @Override
    public int getId() {
        return 10002003;
    }

    private final int value;
}
