/*
 * Builds a request that passes one boolean flag to SnsUrlBuilder2.getHomeBannerUrl and parses the
 * reply with RoomListParser; the flag is fixed at construction and read each time getUrl runs.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class FollowFlagRequest extends ForegroundHttpTask {

    boolean enabled;

    public FollowFlagRequest(ResultCallback<RoomListParser> resultCallback, boolean enabled) {
        super(resultCallback);
        this.enabled = enabled;
    }

    @Override
    public int getId() {
        return 55000006;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getHomeBannerUrl(enabled);
    }

    /**
     * Delegates to createParser, so a subclass that overrides createParser changes the parser this
     * task uses.
     */
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }
}
