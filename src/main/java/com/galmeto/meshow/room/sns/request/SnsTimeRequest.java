/*
 * Foreground request to SnsUrlBuilder2.getCatchListUrl whose reply is read by a DollInfoParser,
 * with a fixed id. With no fields, all instances ask the same URL.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.DollInfoParser;

public class SnsTimeRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // Hands the base class a BaseParser, while createParser keeps the DollInfoParser type for
        // callers that need it; each call builds a new one.
        return createParser();
    }

    public SnsTimeRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getCatchListUrl();
    }

    public DollInfoParser createParser() {
        return new DollInfoParser();
    }

    @Override
    public int getId() {
        return 51060205;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

}
