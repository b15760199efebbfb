/*
 * Sends a giftId-keyed request built by SnsUrlBuilder2.getNewsTypeUrl and parses the answer with
 * LastReadTimeParser; the Context and callback go straight to ForegroundHttpTask.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;

public class GiftInfoRequest extends ForegroundHttpTask {

    /**
     * Set once in the constructor and used only to build the URL.
     */
    private int giftId;

    public GiftInfoRequest(Context context, int giftId, ResultCallback<LastReadTimeParser> resultCallback) {
        super(context, resultCallback);
        this.giftId = giftId;
    }

    @Override
    public int getId() {
        return 50006103;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getNewsTypeUrl(giftId);
    }

    @Override
    public boolean reset() {
        return true;
    }

    /**
     * Returns a new parser on each call.
     */
    @Override
    public BaseParser createResult() {
        return new LastReadTimeParser();
    }
}
