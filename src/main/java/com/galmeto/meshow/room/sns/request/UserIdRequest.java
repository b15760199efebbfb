/*
 * Asks for data about one user via SnsUrlBuilder2.getRecordUrl, needs a login, and reads replies
 * with SimpleParser. The user id is a final boxed Long, and equals and hashCode both handle it
 * being null.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserIdRequest extends ForegroundHttpTask {

    private final Long userId;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserIdRequest(Context context, Long userId, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public int getId() {
        return 10005033;
    }

    @Override
    public String getUrl() {
        // longValue unboxes the id, so building the URL needs a non-null id.
        return SnsUrlBuilder2.getRecordUrl(userId.longValue());
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final UserIdRequest that = (UserIdRequest) o;

        // Long.equals compares values, so two separate Long objects holding the same id are equal;
        // two nulls also match.
        return userId != null ? userId.equals(that.userId) : that.userId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null id hashes as 0. Otherwise Long.hashCode gives the XOR fold of its halves, so id 5
        // gives 5.
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }
}
