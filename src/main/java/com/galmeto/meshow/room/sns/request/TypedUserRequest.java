package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.RoomStarParser;

/**
 * Request whose parser is configured by type; equality is decided by userId and type.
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

    // the user id and the type take part in equality; the type also configures the URL and parser
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        final TypedUserRequest that = (TypedUserRequest) o;
        // Requests differing in type are not equal, since URL and parser depend on type.
        return userId == that.userId && type == that.type;
    }

    @Override
    public int hashCode() {
        // Must hash exactly what equals compares: userId and type.
        return (super.hashCode() * 31 + (int)(userId ^ (userId >>> 32))) * 31 + type;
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
