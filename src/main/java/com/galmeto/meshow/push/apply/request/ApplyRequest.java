/*
 * Defines a token-requiring identity-auth request: the URL is built from the stored RealNameInfo,
 * and each result is parsed by a fresh SimpleParser obtained through createParser.
 */
package com.galmeto.meshow.push.apply.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.RealNameInfo;

public class ApplyRequest extends ForegroundHttpTask {

    private RealNameInfo info;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public ApplyRequest(Context context, ResultCallback<SimpleParser> mCallback, RealNameInfo info) {
        super(context, mCallback);
        this.info=info;
    }

    @Override
    public boolean needsToken() {
        return true;
    }

    @Override
    public String getUrl(){
        // ApiUrls builds the URL from info each time getUrl runs.
        return ApiUrls.getIdentityAuthUrl(info);
    }

    @Override
    public int getId(){
        return 50001020;
    }

    public SimpleParser createParser(){
        return new SimpleParser();
    }

    @Override
    public long[] getIgnoredCodes() {
        // Returns a fresh array on each call, listing 0 and two other response codes.
        return new long[]{0L, 2050209L, 1200005L};
    }
}
