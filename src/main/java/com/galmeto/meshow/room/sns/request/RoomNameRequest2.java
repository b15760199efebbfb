/*
 * Sends a call that needs a login, built from a room id, a name and an index through
 * SnsUrlBuilder2.getSendChatUrl, and reads the reply into a MoneyStateParser. getIgnoredCodes
 * lists 20020002 alongside 0. Equality and hashing cover all three fields on top of the base
 * class.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.MoneyStateParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class RoomNameRequest2 extends ForegroundHttpTask {

    private long roomId;
    private String name;
    private int index;

    public RoomNameRequest2(Context context, long roomId, String name, int index, ResultCallback<MoneyStateParser> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.name = name;
        this.index = index;
    }

    @Override
    public int getId() {
        return 20000002;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getSendChatUrl(roomId, name, index);
    }

    @Override
    public BaseParser createResult() {
        return new MoneyStateParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // A fresh array on each call, holding just these two codes.
        return new long[]{0, 20020002};
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RoomNameRequest2 that = (RoomNameRequest2) o;

        if (index != that.index) return false;
        if (roomId != that.roomId) return false;
        // Handles a null name: two null names match, while null against a value does not.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Casting the long room id to int keeps its low 32 bits, so 4294967303 (2^32+7) hashes
        // like room 7. Equal ids still give equal hashes.
        result = 31 * result + (int) roomId;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }
}
