/*
 * Requests data for a session key through SnsUrlBuilder2.getNewsIdsUrl and parses it with
 * NewsStateParser. There are two constructors, with and without a Context, and both only store the
 * key after handing the callback to ForegroundHttpTask. Equality and hashing cover the super state
 * and the key, treating a null key the same way in both.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.NewsStateParser;

public class RoomDetailRequest extends ForegroundHttpTask {

    String sessionKey;

    public RoomDetailRequest(
            Context context,String sessionKey, ResultCallback<NewsStateParser> resultCallback) {
        super(context, resultCallback);
        this.sessionKey = sessionKey;
    }

    /**
     * Uses the ForegroundHttpTask constructor that takes no Context.
     */
    public RoomDetailRequest(String sessionKey, ResultCallback<NewsStateParser> resultCallback) {
        super(resultCallback);
        this.sessionKey = sessionKey;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getNewsIdsUrl(sessionKey);
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public int getId() {
        return 20006025;
    }

    /**
     * Two null keys compare equal; a non-null key is compared with String.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RoomDetailRequest that = (RoomDetailRequest) o;

        if (sessionKey != null) {
            return sessionKey.equals(that.sessionKey);
        } else {
            return that.sessionKey == null;
        }
    }

    /**
     * A null key adds 0, so for super hash h the result is 31*h, in line with equals treating null
     * keys as equal.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (sessionKey != null ? sessionKey.hashCode() : 0);
        return result;
    }

    public NewsStateParser createParser() {
        return new NewsStateParser();
    }
}
