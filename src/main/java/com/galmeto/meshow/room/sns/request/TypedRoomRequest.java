/*
 * Describes a call for a room and a type that needs a login, sent to
 * SnsUrlBuilder2.getLuckyDrawUrl with replies read by SimpleParser. The constructor hands only the
 * Context to the base class, so no result callback is attached. Equality and hashing use both
 * fields.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class TypedRoomRequest extends ForegroundHttpTask {
    private long roomId;
    private int type;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public TypedRoomRequest(Context context, long roomId, int type) {
        // Calls the single-argument base constructor, so no ResultCallback is supplied for this
        // request.
        super(context);
        this.roomId = roomId;
        this.type = type;
    }

    @Override
    public int getId() {
        return 10005046;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getLuckyDrawUrl(roomId, type);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final TypedRoomRequest that = (TypedRoomRequest) o;

        // type is checked first, and both fields must match, mirroring the two fields mixed into
        // hashCode.
        if (type != that.type) return false;
        return roomId == that.roomId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + type;
        // Folds the 64-bit room id by XOR of its halves. For example, room 4294967297 (2^32+1)
        // contributes 0, the same as room 0.
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        return result;
    }
}
