/*
 * Requests record data for one user through SnsUrlBuilder2.getRoomRecordUrl, parsing it with
 * CatchDollRecordParser, and needs a login. It also gives the base task a fixed list of result
 * codes from getIgnoredCodes. With no equals or hashCode override, its identity is whatever the
 * base class defines.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.CatchDollRecordParser;

public class PrivilegeRequest extends ForegroundHttpTask {

        /**
         * Not final, but nothing here reassigns it after the constructor.
         */
        private long userId;


        public PrivilegeRequest(Context context, long userId, ResultCallback<CatchDollRecordParser> callback) {
            super(context, callback);
            this.userId = userId;
        }

        @Override
        public boolean needLogin() {
            return true;
        }

        @Override
        public int getId() {
            return 51060211;
        }

        @Override
        public BaseParser createResult() {
            return createParser();
        }

        @Override
        public String getUrl() {
            return SnsUrlBuilder2.getRoomRecordUrl(userId);
        }

        public CatchDollRecordParser createParser() {
            return new CatchDollRecordParser();
        }

        // result codes that are not reported as errors
        @Override
        public long[] getIgnoredCodes() {
            // A new array is built on every call, so a caller that changes its entries does not
            // affect later calls.
            return new long[] {0L, 5106021107L, 5106021111L,
                    5106021106L, 5106021108L,
                    5106021109L, 5106021110L, 5106021112L};
        }

}
