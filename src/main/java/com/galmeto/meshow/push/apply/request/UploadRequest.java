/*
 * Adds no fields of its own: context and callback go to ForegroundHttpTask, and URL, id, token
 * flag and parser are all fixed by the overrides below.
 */
package com.galmeto.meshow.push.apply.request;

import android.content.Context;

import com.galmeto.kkcommon.net.ServerCode;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

/**
 * Token-protected request to the user-status URL, tagged with the URL's FuncTag ServerCode.NOTICE_CODE. The
 * response is read by a SimpleParser.
 */
public class UploadRequest extends ForegroundHttpTask {

    @Override
    public BaseParser createResult() {
        // Each call yields a new SimpleParser from createParser.
        return createParser();
    }

    /**
     * Raw ResultCallback, so its result type is unchecked.
     */
    public UploadRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    public String getUrl(){
        return ApiUrls.getUserStatusUrl();
    }

    public SimpleParser createParser(){
        return new SimpleParser();
    }

    @Override
    public int getId(){
        return ServerCode.NOTICE_CODE;
    }

    @Override
    public boolean needsToken() {
        return true;
    }
}
