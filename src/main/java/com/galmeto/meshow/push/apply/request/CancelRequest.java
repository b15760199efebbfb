/*
 * Describes a token-requiring request to the user-task URL with id 50001015, whose reply goes to a
 * fresh SimpleParser from createParser on each call.
 */
package com.galmeto.meshow.push.apply.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class CancelRequest extends ForegroundHttpTask {

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    /**
     * Takes a raw ResultCallback, so the result type it receives is not checked at compile time.
     */
    public CancelRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    public String getUrl(){
        return ApiUrls.getUserTaskUrl();
    }

    public SimpleParser createParser(){
        return new SimpleParser();
    }

    @Override
    public int getId(){
        return 50001015;
    }
}
