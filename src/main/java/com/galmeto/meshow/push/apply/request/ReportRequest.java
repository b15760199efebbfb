/*
 * Sends a token-requiring request to the user-level URL under id 20010507 and hands the reply to a
 * new SimpleParser for each result.
 */
package com.galmeto.meshow.push.apply.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class ReportRequest extends ForegroundHttpTask {

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    /**
     * Takes a raw ResultCallback, so the result type is unchecked at compile time.
     */
    public ReportRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    public String getUrl(){
        return ApiUrls.getUserLevelUrl();
    }

    public SimpleParser createParser(){
        return new SimpleParser();
    }

    @Override
    public int getId(){
        return 20010507;
    }
}
