/*
 * Requests a range of items for a user, given a start and count, from ApiUrls.getScoreSubmitUrl as
 * a foreground task without a Context, and parses the reply with a GetDanceReadyDataParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GetDanceReadyDataParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserOrderRangeRequest extends ForegroundHttpTask {

    private long userId;
    /**
     * start and count are passed straight into the URL; no bounds are checked here.
     */
    private int start, count;

    public UserOrderRangeRequest(long userId, int start, int count, ResultCallback<GetDanceReadyDataParser> callback) {
        super(callback);
        this.userId = userId;
        this.start = start;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getScoreSubmitUrl(userId, start, count);
    }
    
    @Override
    public BaseParser createResult() {
        // Builds the parser inline; this class has no separate createParser method.
        return new GetDanceReadyDataParser();
    }
    
    @Override
    public int getId() {
        return 52060304;
    }
}
