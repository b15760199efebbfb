/*
 * HTTP task for FuncTag 50001010 that requests info for one user id through
 * ImUrlBuilder.buildUserInfoUrl. It logs the URL at verbose level and parses the reply with
 * UserListParser. Two tasks are equal when they target the same user id, whatever their callbacks.
 */
package com.galmeto.bangim.app.common.userinfo;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * Desc :获取用户信息
 */
public class UserListTask extends HttpTask {
    private long userId;

    public UserListTask(long userId, ResultCallback<UserListParser> callback) {
        super(callback);
        this.userId = userId;
        this.userCancelled = true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }


    @Override
    public String getUrl() {
        String url = ImUrlBuilder.buildUserInfoUrl(userId);
        DebugLog.verbose("ImUserinfoTask", "url = " + url);
        return url;
    }

    public UserListParser createParser() {
        return new UserListParser();
    }

    @Override
    public int getId() {
        return 50001010;
    }


    /**
     * Only userId is compared. Because of the instanceof check, a subclass instance can also
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof UserListTask)) return false;
        UserListTask that = (UserListTask) obj;
        return that.userId == this.userId;
    }
}
