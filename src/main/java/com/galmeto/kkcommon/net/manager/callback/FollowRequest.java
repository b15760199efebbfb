/*
 * Builds its URL from ApiUrls.getRoomOperateUrl(userId) and parses replies with
 * RedPacketDetailParser. hashCode and equals add the user id to the inherited checks, so tasks
 * also compare by user.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.ServerCode;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RedPacketDetailParser;

public class FollowRequest extends HttpTask {
    private long userId;

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRoomOperateUrl(userId);
    }

    @Override
    public int getId() {
        return ServerCode.LOGOUT_CODE;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public RedPacketDetailParser createParser() {
        return new RedPacketDetailParser();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, as Long.hashCode
        // does; for userId 4294967296 the halves are 1 and 0, giving 1.
        return super.hashCode() * 31 + (int) (userId ^ (userId >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || !(!super.equals(o) || getClass() != o.getClass())
                && userId == ((FollowRequest) o).userId;
    }

    public FollowRequest(Long userId, ResultCallback<RedPacketDetailParser> callback) {
        super(callback);
        // Unboxes the Long parameter, so passing null throws NullPointerException here.
        this.userId = userId;
    }
}
