/*
 * Foreground request that passes a user id to SnsUrlBuilder2.getActorRecordUrl and reads an
 * Integer from the reply through a KeyedParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserSnsCountRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserSnsCountRequest(Context context, long userId, ResultCallback<KeyedParser<Integer>> callback) {
        super(context, callback);
        // The id is stored as given; the URL is built from it only in getUrl.
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getActorRecordUrl(userId);
    }

    public KeyedParser<Integer> createParser() {
        // Each call builds a new anonymous KeyedParser whose getKey returns a fixed key; how that
        // key is used is up to KeyedParser.
        return new KeyedParser<Integer>() {
            @Override
            public String getKey() {
                return "20";
            }
        };
    }

    @Override
    public int getId() {
        return 50001019;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    private long userId;
}
