/*
 * HTTP task for FuncTag 55010003 that requests the session list for a given user id and token
 * through ImUrlBuilder.buildSessionListUrl. It parses the reply with a SessionListParser.
 */
package com.galmeto.bangim.app.common.userinfo;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;

public class SessionListTask extends HttpTask {

    private long userId;
    private String token;


    /**
     * Each call gets a new SessionListParser, so ids from an earlier run do not carry over.
     */
    @Override
    public BaseParser createResult() {
        return createParser();
    }


    public SessionListTask(long userId, String token, ResultCallback<SessionListParser> callback) {
        super(callback);
        this.userId = userId;
        this.token = token;
    }

    @Override
    public String getUrl() {
        return ImUrlBuilder.buildSessionListUrl(userId, token);
    }

    public SessionListParser createParser() {
        return new SessionListParser();
    }

    @Override
    public int getId() {
        // Matches the FuncTag sent in the URL.
        return 55010003;
    }
}
