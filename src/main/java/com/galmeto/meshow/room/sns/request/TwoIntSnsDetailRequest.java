/*
 * Foreground request that passes its two ints, first then second, to
 * SnsUrlBuilder2.getCatchPageUrl and reads the reply with UnExchangesParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.UnExchangesParser;

public class TwoIntSnsDetailRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // Returns a fresh UnExchangesParser for each call.
        return createParser();
    }

    public TwoIntSnsDetailRequest(Context context, int firstValue, int secondValue, ResultCallback<UnExchangesParser> callback) {
        // The values are stored as given; the URL is built from them each time getUrl is called,
        // not here.
        super(context, callback);
        this.first = firstValue;
        this.second = secondValue;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getCatchPageUrl(first, second);
    }

    public UnExchangesParser createParser() {
        return new UnExchangesParser();
    }

    @Override
    public int getId() {
        return 51060206;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    private int first;
    private int second;

}
