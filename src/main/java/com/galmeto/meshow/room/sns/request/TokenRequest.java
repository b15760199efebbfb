/*
 * Builds a request from a token, a user id and a room id, plus the session token held by
 * AppSettings, via SnsUrlBuilder2.getTokenUrl, and parses the reply with AwardBoxParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AwardBoxParser;

public class TokenRequest extends HttpTask{

    String token;
    long userId;
    long roomId;

    public TokenRequest(Context context, String token, long userId,long roomId,ResultCallback<AwardBoxParser> resultCallBack) {
        super(context,resultCallBack);
        this.token = token;
        this.userId = userId;
        this.roomId = roomId;
    }

    @Override
    public int getId(){
        return 86000054;
    }

    /**
     * The session token is read from AppSettings when the URL is built, not at construction, so if
     * it changes in between, the newer value is the one sent.
     */
    @Override
    public String getUrl(){
        return SnsUrlBuilder2.getTokenUrl(token, AppSettings.getInstance().getSessionToken(), userId, roomId);
    }

    @Override
    public BaseParser createResult(){
        return createParser();
    }

    public AwardBoxParser createParser() {
        return new AwardBoxParser();
    }

    @Override
    public boolean reset() {
        return true;
    }
}
