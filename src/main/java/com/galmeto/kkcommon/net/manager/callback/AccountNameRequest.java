/*
 * Builds a background HTTP request for one user id and nickname: getUrl passes both to
 * ApiUrls.getChatSendUrl, and createResult hands back a fresh UserRecordParser for the reply.
 * equals and hashCode add userId and nickname on top of the superclass's own values, so two
 * requests compare equal only when their superclass parts, exact class, id and nickname all match.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.ServerCode;
import com.galmeto.kkcommon.parser.UserRecordParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.BackgroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class AccountNameRequest extends BackgroundHttpTask<UserRecordParser> {
    long userId;
    String nickname;

    @Override
    public UserRecordParser createResult() {
        return createParser();
    }

    public AccountNameRequest(Context context, long userId, String nickname, ResultCallback<UserRecordParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.nickname = nickname;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getChatSendUrl(userId, nickname);
    }

    public UserRecordParser createParser() {
        return new UserRecordParser();
    }

    @Override
    public int getId() {
        return ServerCode.GIFT_CODE;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Folds the 64-bit id into an int by XORing its high and low halves; e.g. userId
        // (1L<<32)|1 gives (1L<<32) before the cast, which becomes 0.
        result = prime * result + (int) (userId ^ (userId >>> 32));
        // A null nickname contributes 0, so it agrees with equals, which treats two null nicknames
        // as equal.
        result = prime * result + ((nickname == null) ? 0 : nickname.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class comparison, so an instance of a subclass is never equal to this one.
        if (getClass() != obj.getClass())
            return false;
        AccountNameRequest other = (AccountNameRequest) obj;
        if (userId != other.userId)
            return false;
        // Null-safe nickname check: null equals only null, otherwise String.equals decides.
        if (nickname == null) {
            if (other.nickname != null)
                return false;
        } else if (!nickname.equals(other.nickname))
            return false;
        return true;
    }

}
