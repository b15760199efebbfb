/*
 * Fetches ApiUrls.getActorInfoUrl for a user id and reads one Boolean from the reply through a
 * KeyedParser whose key is isPlaybackActor. Caching is allowed.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.KeyedParser;

public class PlaybackActorRequest extends ForegroundHttpTask {

    private long userId;

    @Override
    public String getUrl() {
        return ApiUrls.getActorInfoUrl(userId);
    }

    @Override
    public int getId() {
        return 50001113;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public KeyedParser<Boolean> createParser() {
        return new KeyedParser<Boolean>() {
            @Override
            public String getKey() {
                return "isPlaybackActor";
            }
        };
    }

    public PlaybackActorRequest(long userId,
                                ResultCallback<KeyedParser<Boolean>> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
