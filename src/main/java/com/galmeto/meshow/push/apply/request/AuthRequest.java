/*
 * Supplies, through overrides of ForegroundHttpTask, the URL, id, token flag and parser of one
 * request, while the constructor only passes the context and an untyped callback on.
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
 * Token-protected request to the user-assets URL, tagged with its FuncTag (ServerCode.KICK_CODE). The
 * response is read by a SimpleParser.
 */
public class AuthRequest extends ForegroundHttpTask {

    @Override
    public BaseParser createResult() {
        // createParser makes a new SimpleParser per call, so results share no parse state.
        return createParser();
    }

    /**
     * The callback is a raw ResultCallback, so the result type it gets is not checked at compile
     * time.
     */
    public AuthRequest(Context context, ResultCallback mCallback) {
        super(context, mCallback);
    }

    @Override
    public String getUrl(){
        return ApiUrls.getUserAssetsUrl();
    }

    public SimpleParser createParser(){
        return new SimpleParser();
    }

    @Override
    public int getId(){
        return ServerCode.KICK_CODE;
    }

    @Override
    public boolean needsToken() {
        return true;
    }
}
