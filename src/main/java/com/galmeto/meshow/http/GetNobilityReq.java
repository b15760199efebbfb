/*
 * Fetches data from SnsUrlBuilder2.getNobilityUrl and parses it into a Nobility object. Callers
 * may pass a Context or only the callback. The URL takes no arguments, so every instance asks for
 * the same resource.
 */
package com.galmeto.meshow.http;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.struct.Nobility;

public class GetNobilityReq extends ForegroundHttpTask {
    public GetNobilityReq(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    public GetNobilityReq(ResultCallback resultCallback) {
        super(resultCallback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getNobilityUrl();
    }

    public GenericParser<Nobility> createParser() {
        // The anonymous subclass keeps Nobility as the type argument of its generic superclass at
        // runtime.
        return new GenericParser<Nobility>() {
        };
    }

    @Override
    public int getId() {
        return 51010402;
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
