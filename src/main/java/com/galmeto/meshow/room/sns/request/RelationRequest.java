/*
 * Issues a call that needs a login, built from a user id, a room id and a token via
 * SnsUrlBuilder2.getNewsCommentUrl, and parses replies with AddNewsCommentParser. The three fields
 * are package-private and not final, so code in the same package can change them after
 * construction. getUrl, equals and hashCode all read their current values.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AddNewsCommentParser;

public class RelationRequest extends ForegroundHttpTask {

    long userId;
    long roomId;
    String token;

    public RelationRequest(Context context, long userId, long roomId, String token, ResultCallback<AddNewsCommentParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.roomId = roomId;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getNewsCommentUrl(userId, roomId, token);
    }

    @Override
    public BaseParser createResult() {
        return new AddNewsCommentParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public int getId() {
        return 20006005;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RelationRequest that = (RelationRequest) o;

        if (userId != that.userId) return false;
        if (roomId != that.roomId) return false;
        // Compares tokens without failing on null: two null tokens are equal, while a null and a
        // non-null token are not.
        return token != null ? token.equals(that.token) : that.token == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // roomId uses the same XOR fold as userId. For example, 4294967296 (2^32) has halves 1 and
        // 0 and gives 1.
        result = 31 * result + (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        // A null token contributes 0, matching the null handling in equals so that equal requests
        // still hash alike.
        result = 31 * result + (token != null ? token.hashCode() : 0);
        return result;
    }
}
