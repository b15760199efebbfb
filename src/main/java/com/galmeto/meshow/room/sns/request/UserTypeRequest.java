/*
 * Sends a request built by SnsUrlBuilder2.getStateUpdateUrl from a user id and an int type and
 * parses the reply with SimpleParser; it passes no Context to ForegroundHttpTask.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class UserTypeRequest extends ForegroundHttpTask {

    private long userId;
    private int type;

    /**
     * Both values are stored as given and read by getUrl each time it runs.
     */
    public UserTypeRequest(ResultCallback<SimpleParser> resultCallback, long userId, int type) {
        super(resultCallback);
        this.userId = userId;
        this.type = type;
    }

    @Override
    public int getId() {
        return 10006066;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getStateUpdateUrl(userId, type);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }
}
