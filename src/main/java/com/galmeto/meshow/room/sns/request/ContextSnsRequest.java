/*
 * Describes one foreground request for ForegroundHttpTask: the URL comes from
 * SnsUrlBuilder2.getTypeCountUrl, a LabelListParser reads the reply, and the id is fixed. With no
 * fields, every instance asks the same URL.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.LabelListParser;

public class ContextSnsRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // Delegates so the base class gets a BaseParser, while callers can use createParser to get
        // the LabelListParser type; each call builds a new parser.
        return createParser();
    }

    public ContextSnsRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getTypeCountUrl();
    }

    public LabelListParser createParser() {
        return new LabelListParser();
    }

    @Override
    public int getId() {
        return 51060108;
    }

    @Override
    public boolean isForeground() {
        return true;
    }
}
