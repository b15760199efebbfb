/*
 * Fetches one user's rank entry from ApiUrls.getWishOrderUrl and parses it into a
 * UserRankMatchInfo. It then prefixes the portrait with the pathPrefix carried in the same entry.
 * Caching is allowed, and three codes come back from getIgnoredCodes.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;

public class UserRankMatchRequest extends ForegroundHttpTask {

    private long userId;

    @Override
    public String getUrl() {
        return ApiUrls.getWishOrderUrl(userId);
    }

    @Override
    public long[] getIgnoredCodes() {
        // 5106040201 exceeds the int range, so the array is long; 10000000 and 0 would fit an int
        // but share the array.
        return new long[]{0L, 5106040201L, 10000000L};
    }

    @Override
    public int getId() {
        return 51060402;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<UserRankMatchInfo> createParser() {
        return new GenericParser<UserRankMatchInfo>() {
            @Override
            protected void onParsed(UserRankMatchInfo userRankMatch) {
                // A null entry, an empty portrait or the literal text null skips the rewrite;
                // pathPrefix /u/ and portrait p.png give /u/p.png.
                if (userRankMatch != null && !TextUtils.isEmpty(userRankMatch.portrait) && !"null".equals(userRankMatch.portrait)) {
                    userRankMatch.portrait = userRankMatch.pathPrefix + userRankMatch.portrait;
                }
            }
        };
    }

    public UserRankMatchRequest(Context context, long userId,  ResultCallback<GenericParser<UserRankMatchInfo>> callback) {
        super(context, callback);
        this.userId = userId;
    }
    @Override
    public boolean isCacheable() {
        return true;
    }
}
