/*
 * Describes one HTTP call for a single user that needs a login. The user id fixed at construction
 * goes into SnsUrlBuilder2.getUserSecureUrl, and each response is read by a fresh IdTicketParser.
 * Two requests for the same user are equal and hash alike when their base-class state also
 * matches.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;

public class FollowRequest2 extends ForegroundHttpTask {

        /**
         * Final, so the URL and the equality key stay fixed for the life of the request.
         */
        private final long userId;

        @Override
        public BaseParser createResult() {
            // Delegates to createParser, which gives callers the concrete IdTicketParser type
            // without a cast.
            return createParser();
        }

        public FollowRequest2(Context context, long userId, ResultCallback<IdTicketParser> callback) {
            super(context, callback);
            this.userId = userId;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // Base-class state must match as well; hashCode starts from super.hashCode for the
            // same reason.
            if (!super.equals(o)) return false;

            final FollowRequest2 that = (FollowRequest2) o;

            return userId == that.userId;
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Folds the 64-bit id into 32 bits by XOR of its halves, as Long.hashCode does. For
            // example, id 5 gives 5, and id 4294967297 (2^32+1) gives 1 XOR 1 = 0.
            result = 31 * result + (int)(userId ^ (userId >>> 32));
            return result;
        }

        @Override
        public boolean needLogin() {
            return true;
        }

        @Override
        public int getId() {
            return 10005037;
        }

        @Override
        public String getUrl() {
            return SnsUrlBuilder2.getUserSecureUrl(userId);
        }

        public IdTicketParser createParser() {
            return new IdTicketParser();
        }
}
