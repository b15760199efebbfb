/*
 * Foreground request to SnsUrlBuilder2.getReceiveListUrl whose reply is read by a
 * ReceiveTypeParser. It has no fields of its own, so every instance asks the same URL with the
 * same id.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ReceiveTypeParser;

public class SnsInfoRequest extends ForegroundHttpTask {
    public SnsInfoRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getReceiveListUrl();
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        // A new parser per call, so each result gets its own parser object.
        return new ReceiveTypeParser();
    }

    @Override
    public int getId() {
        return 55010002;
    }
}
