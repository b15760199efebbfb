/*
 * Looks up data for one user via SnsUrlBuilder2.getLuckIdUrl, needs a login, and parses replies
 * with LuckIdParser. The final user id is the only field, and equals and hashCode both combine it
 * with the base class. Two requests for the same user are therefore equal when their base state
 * matches.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;

public class StatusRequest extends ForegroundHttpTask {

    private final long userId;

        @Override
        public BaseParser createResult() {
            return createParser();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // super.equals must agree first, in line with super.hashCode being mixed into the hash
            // below.
            if (!super.equals(o)) return false;

            final StatusRequest that = (StatusRequest) o;

            return userId == that.userId;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // The same XOR fold of the 64-bit id as Long.hashCode. For example, id 4294967298
            // (2^32+2) gives 1 XOR 2 = 3.
            result = 31 * result + (int)(userId ^ (userId >>> 32));
            return result;
        }

        public StatusRequest(Context context, long userId, ResultCallback<LuckIdParser> callback) {
            super(context, callback);
            this.userId = userId;
        }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
        public String getUrl() {
            return SnsUrlBuilder2.getLuckIdUrl(userId);
        }

        public LuckIdParser createParser() {
            return new LuckIdParser();
        }

        @Override
        public int getId() {
            return 10005052;
        }
}
