/*
 * Fetches the URL that ApiUrls.getTypedUrl builds from a user id and parses the reply with
 * VideoDetailParser. Caching is allowed, and two result codes are supplied through
 * getIgnoredCodes.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.VideoDetailParser;

public class ChannelListRequest extends ForegroundHttpTask {
    private long userId;

    @Override
    public String getUrl() {
        return ApiUrls.getTypedUrl(userId);
    }

    @Override
    public int getId() {
        return 51060102;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public VideoDetailParser createParser() {
        return new VideoDetailParser();
    }

    public ChannelListRequest(Context context, long userId
            , ResultCallback<VideoDetailParser> callback) {
        super(context, callback);
        this.userId = userId;
    }
    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // The array is long because 5106010203 exceeds the int maximum of 2147483647; the L suffix
        // is required for such a literal to compile.
        return new long[]{5106010203L, 0L};
    }
}
