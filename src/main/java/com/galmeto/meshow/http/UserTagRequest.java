/*
 * Foreground HTTP task whose URL comes from SnsUrlBuilder2.buildUserTagUrl with the given user
 * token, and whose reply is read by a fresh SimpleParser; with no getIgnoredCodes override it
 * keeps what the base task provides.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserTagRequest extends ForegroundHttpTask<SimpleParser> {
    private String userToken;

    public UserTagRequest(Context ctx, String userToken, ResultCallback<SimpleParser> callback) {
        super(ctx, callback);
        // The token is stored as given and is only used when getUrl runs.
        this.userToken = userToken;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.buildUserTagUrl(userToken);
    }

    @Override
    public SimpleParser createResult() {
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 51010604;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
