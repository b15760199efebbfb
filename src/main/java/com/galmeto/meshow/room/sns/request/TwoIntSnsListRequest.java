/*
 * Foreground request for SnsUrlBuilder2.getCatchRecordPageUrl, filled with two ints, whose reply
 * is read back through DollExchangedParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.DollExchangedParser;

public class TwoIntSnsListRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // Each call yields a new DollExchangedParser, which the base class receives as a
        // BaseParser.
        return createParser();
    }

    public TwoIntSnsListRequest(Context context, int rowIndex, int colIndex, ResultCallback<DollExchangedParser> callback) {
        super(context, callback);
        // The constructor's rowIndex lands in first and colIndex in second, and getUrl passes them
        // in that order.
        this.first = rowIndex;
        this.second = colIndex;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getCatchRecordPageUrl(first, second);
    }

    public DollExchangedParser createParser() {
        return new DollExchangedParser();
    }

    @Override
    public int getId() {
        return 51060207;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    private int first;
    private int second;
}
