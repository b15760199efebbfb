package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.RoomStarParser;

/**
 * Request whose parser is configured by type; equality is decided by userId alone.
 */
public class TypedUserRequest extends ForegroundHttpTask {

    private final long userId;
    private final int type;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public TypedUserRequest(Context context, long userId, int type, ResultCallback<RoomStarParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getUserDetailUrl(userId, type);
    }

    // only the user id takes part in equality; the type just configures the parser
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final TypedUserRequest that = (TypedUserRequest) o;
        // Requests differing only in type are equal, so one may stand in for another whatever its
        // parser type.
        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        // Must hash exactly what equals compares: userId only, with type left out.
        return super.hashCode() * 31 + (int)(userId ^ (userId >>> 32));
    }

    public RoomStarParser createParser() {
        return new RoomStarParser(type);
    }

    @Override
    public int getId() {
        return 10005025;
    }

    @Override
    public boolean needLogin() {
        return true;
    }

}
