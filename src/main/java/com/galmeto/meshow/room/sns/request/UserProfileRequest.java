/*
 * Requests data for one user through SnsUrlBuilder2.getRoomStatusUrl, parses it with
 * MembersResult, and needs a login. It extends HttpTask, whereas the other requests in this
 * package extend ForegroundHttpTask. Equality and hashing combine the user id with the base-class
 * state.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.MembersResult;

public class UserProfileRequest extends HttpTask {

    /**
     * Package-private and mutable, so changing it after the request is stored in a hash-based
     * collection would change its hash.
     */
    long userId;

    public UserProfileRequest(Context context, long userId, ResultCallback<MembersResult> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public BaseParser createResult() {
        return new MembersResult();
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getRoomStatusUrl(userId);
    }

    @Override
    public int getId() {
        return 50001013;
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

        final UserProfileRequest that = (UserProfileRequest) o;

        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // XOR fold of the long id, as Long.hashCode does. For example, 4294967296 (2^32) gives 1.
        result = 31 * result + (int)(userId ^ (userId >>> 32));
        return result;
    }
}
