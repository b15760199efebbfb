/*
 * Fetches the room-share URL for a user and parses the reply with RoomSocketParser. While
 * GlobalConfig.isIdle is set, the URL is passed through CommonUtil.replaceHostWithIp. The task
 * returns true from shouldRetry and false from isCacheable, and tasks compare by user id.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomSocketParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

public class SocketUrlRequest extends ForegroundHttpTask {
    private long userId;
    /**
     * Kept from the constructor because getUrl passes it to replaceHostWithIp, which runs after
     * construction.
     */
    private Context context;

    @Override
    public String getUrl() {
        String url = ApiUrls.getRoomShareUrl(userId);
        // The flag is read on every getUrl call, so the same task can yield different URLs if the
        // flag changes between calls.
        if(GlobalConfig.isIdle) {
            url = CommonUtil.replaceHostWithIp(url,context);
        }
        DebugLog.debug("jdoe", "request socket url" + url);
        return url;
    }

    @Override
    public int getId() {
        return 123;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public RoomSocketParser createParser() {
        return new RoomSocketParser();
    }

    public SocketUrlRequest(Context context, long userId, ResultCallback<RoomSocketParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.context = context;
    }
    @Override
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id like Long.hashCode, so tasks that compare equal also get equal
        // hashes, as equals requires.
        return super.hashCode() * 31 + (int) (userId ^ (userId >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || !(!super.equals(o) || getClass() != o.getClass())
                && userId == ((SocketUrlRequest) o).userId;
    }
}
