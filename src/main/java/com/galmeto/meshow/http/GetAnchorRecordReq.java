/*
 * Requests the URL that ApiUrls.getTopicStringUrl builds from an account name and reads the answer
 * with a WhiteUserParser, the type the callback expects. It sends a token and, unlike several
 * sibling requests, declares no ignored codes.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.http.parser.WhiteUserParser;

public class GetAnchorRecordReq extends ForegroundHttpTask {

    private String accountName;

    public GetAnchorRecordReq(Context context, String accountName, ResultCallback<WhiteUserParser> resultCallback) {
        super(context, resultCallback);
        this.accountName = accountName;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getTopicStringUrl(accountName);
    }

    public WhiteUserParser createParser() {
        // Returns a new parser on each call, so each run of the task gets its own result object.
        return new WhiteUserParser();
    }

    @Override
    public int getId() {
        return 51100107;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }
}
