/*
 * Unfollows one user as a foreground task: the user id goes into ApiUrls.getUnfollowUrl, and the
 * same id is passed into the UnfollowParser that reads the reply. No callback is taken by the
 * constructor. equals and hashCode add userId on top of the superclass's values.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;

/**
 * "取消关注" 的请求
 */
public class UserProfileIdRequest extends ForegroundHttpTask {

    private long userId;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserProfileIdRequest(Context context, long userId) {
        // Context-only superclass constructor; this request is created with no ResultCallback.
        super(context);
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getUnfollowUrl(userId);
    }

    public UnfollowParser createParser() {
        // The parser receives userId, so the reply handling knows which user was unfollowed.
        return new UnfollowParser(userId);
    }

    @Override
    public int getId() {
        return 10003002;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XORing its high and low halves, consistent with
        // equals comparing userId.
        result = prime * result + (int) (userId ^ (userId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match, so subclasses never compare equal.
        if (getClass() != obj.getClass())
            return false;
        UserProfileIdRequest other = (UserProfileIdRequest) obj;
        if (userId != other.userId)
            return false;
        return true;
    }
}
